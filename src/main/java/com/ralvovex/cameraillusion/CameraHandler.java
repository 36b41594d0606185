/*
 * Drives CameraActivity's screen and its cameraController from messages, choosing the action by
 * message.what. For most actions arg1 picks a category (0 filter, 1 effect, 2 mask) and arg2
 * carries a chosen index. The effect dialog goes through a cycle: what 0 pauses the controller and
 * shows the dialog, and what 1 stores the choice, refreshes the labels and cancels the dialog.
 * Processing work is framed by what 6 and 7, with 8 for progress and 14 for cancelling. Other
 * codes switch modes, report a saved photo, reset settings or exit.
 */
package com.ralvovex.cameraillusion;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvovex.camera.CameraPreview;

final class CameraHandler extends Handler {
	final CameraActivity activity;

	CameraHandler(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	@Override
	public final void handleMessage(final Message message) {

		// Codes with no case here, such as 10 and 11, fall through to default and do nothing.
		switch (message.what) {
		case 0:
			// Each category fills the dialog with the controller's current index and a title. An
			// arg1 outside 0 to 2 still shows the dialog, but without updating its selection.
			switch (message.arg1) {
			case 0:
				activity.effectDialog.updateSelection(0,
						activity.cameraController.filterIndex,
						activity.getString(R.string.select_filter));
				break;

			case 1:
				activity.effectDialog.updateSelection(1,
						activity.cameraController.effectIndex,
						activity.getString(R.string.select_effect));
				break;

			case 2:
				activity.effectDialog.updateSelection(2,
						activity.cameraController.maskIndex,
						activity.getString(R.string.select_mask));
				break;

			default:
				break;
			}
			// The controller stays paused while the dialog is open. PopupDismissListener sets
			// paused back to false in onDismiss.
			activity.cameraController.paused = true;
			activity.effectDialog.show();
			break;

		case 1:
			switch (message.arg1) {
			case 0:
				// For example, arg1 1 with arg2 3 sets effectIndex to 3. The effect case also
				// raises Image.effectChanged, and the mask case clears maskLoaded so that the new
				// mask is not treated as already loaded.
				activity.cameraController.filterIndex = message.arg2;
				break;

			case 1:
				activity.cameraController.effectIndex = message.arg2;
				com.ralvovex.algorithm.Image.effectChanged = true;
				break;

			case 2:
				activity.cameraController.maskIndex = message.arg2;
				activity.cameraController.maskLoaded = false;
				break;

			default:
				break;
			}
			
			// The labels are refreshed before the dialog is cancelled.
			activity.updateFilterLabels();
			
			activity.effectDialog.cancel();
			break;

		case 2:
			switch (message.arg1) {
			case 0:
				// Each category hands its selected option to illusionView.updateSettings. Mode 2
				// is then set for every arg1, including values outside 0 to 2.
				activity.illusionView.updateSettings(activity.cameraController
						.getSelectedOption(0));
				break;
			case 1:
				activity.illusionView.updateSettings(activity.cameraController
						.getSelectedOption(1));
				break;
			case 2:
				activity.illusionView.updateSettings(activity.cameraController
						.getSelectedOption(2));
				break;
			default:
				break;
			}

			activity.setMode(2);
			break;

		case 3:
			// Resets all three category indices to 0, then refreshes the labels to match.
			activity.cameraController.filterIndex = 0;
			activity.cameraController.effectIndex = 0;
			activity.cameraController.maskIndex = 0;
			activity.updateFilterLabels();
			break;

		case 4:
			activity.setMode(1);
			break;

		case 5:
			// The thumbnail is a square one seventh of the long side. For example, a longSide of
			// 1280 gives 182 pixels.
			int thumbSize = activity.longSide / 7;
			String msg = "";
			if (activity.hdEnabled) {
				// The HD prefix depends on the mode that computeMode derives from the categories
				// of the three selected options.
				msg += activity
						.getHdMessage(CameraPreview.computeMode(
								activity.cameraController.getSelectedOption(
										0).category,
								activity.cameraController.getSelectedOption(
										1).category,
								activity.cameraController.getSelectedOption(
										2).category));
			}
			// savedUri is resolved to a path twice: once for the toast text and once to load the
			// thumbnail.
			msg += activity.getString(R.string.misc_photo_stored_in) + ' '
					+ com.ralvovex.camera2.FileStore.resolvePath(
							activity, activity.cameraController.savedUri);
			activity.showToast(msg);
			Bitmap thumb = com.ralvovex.camera2.FileStore
					.loadThumbnail(com.ralvovex.camera2.FileStore.resolvePath(
							activity, activity.cameraController.savedUri),
							thumbSize, thumbSize, false);
			activity.thumbButton.setImageBitmap(thumb);
			activity.thumbButton
					.setVisibility(View.VISIBLE);
			// Passing the current rotation as both the old and the new value re-applies it after
			// the thumbnail button becomes visible.
			activity.onRotationChanged(activity.rotation
					, activity.rotation);
			break;

		case 6:
			// Codes 6 and 7 form a pair. Code 6 keeps the screen on and shows the processing
			// dialog, and code 7 clears the flag and cancels the dialog.
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.processingDialog.processingView.processingText
					.setText(activity
							.getString(R.string.misc_popup_processing));
			activity.processingDialog.show();
			break;

		case 7:
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.processingDialog.cancel();
			break;

		case 8:
			// Progress comes from the controller's statusCode, and the view is invalidated so it
			// redraws.
			activity.processingDialog.setProgress(activity.cameraController.statusCode);
			activity.processingDialog.processingView.invalidate();
			break;

		case 9:
			activity.finish();
			break;

		case 12:
			// Shows the current profile's flash mode on the flash button and its zoom label,
			// then redraws the controller.
			activity.setFlashMode(activity.cameraController.profiles.getSelectedConfig().flashMode);
			activity.zoomLabel.setText(activity.cameraController.profiles.getSelectedConfig()
					.getZoomLabel());
			activity.cameraController.invalidate();
			break;

		case 13:
			// Puts all three seek bars back to 50, the same starting value that Effect gives each
			// option.
			activity.illusionView.seekBarSetting1
					.setProgress(50);
			activity.illusionView.seekBarSetting2
					.setProgress(50);
			activity.illusionView.seekBarSetting3
					.setProgress(50);
			break;

		case 14:
			Log.i("camera", "requesting exit");
			// Cancelling only sets cancelRequested and changes the dialog text. The dialog stays
			// open until code 7 arrives.
			activity.processingDialog.processingView.processingText
					.setText(activity.getString(R.string.misc_popup_cancelling));
			activity.processingDialog.processingView.postInvalidate();
			activity.cameraController.cancelRequested = true;
			break;

		case 15:
			// If the bundle or its "msg" entry cannot be read or shown, the exception is swallowed
			// and no toast appears.
			try {
				Bundle bundle = message.getData();
				String s = bundle.getString("msg");
				activity.showToast(s);
			} catch (Exception ex) {
			}
			break;

		case 16:
			activity.updateFilterLabels();
			break;

		case 17:
			Log.i("camera", "Exit ->restore config");
			// Resets all four resolution preferences to "-1" and commits them synchronously, then
			// shows a long toast and closes the activity.
			SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(activity);
					if (settings != null) {
						SharedPreferences.Editor edit = settings.edit();
						edit.putString("resolution", "-1");
						edit.putString("resolutionhd", "-1");
						edit.putString("resolution2", "-1");
						edit.putString("resolutionhd2", "-1");
						edit.commit();
					}
					activity.toast.setDuration(Toast.LENGTH_LONG);
					activity
							.showToast("MEMORY ERROR\nPlease contact support@app.example to fix the problem");
					activity.finish();
					break;

		default:
			break;
		}
	}
}
