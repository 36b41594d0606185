/*
 * Checks what the camera screen does in response to button clicks, handler messages and shadow
 * camera callbacks, by reading controller state, view visibility, labels and toasts. Most tests
 * start from camera(), a fresh activity with one camera. The switch test sets up two cameras, and
 * the zoom test installs ZoomCamera through @Config. Tests call Device.idle after clicks and
 * messages whose results they then read.
 */
package com.ralvovex.cameraillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvovex.camera.CameraConfig;
import com.ralvovex.camera2.FileStore;
import com.ralvovex.effects.Effect;
import com.ralvovex.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Random;

/** The jobs of the camera screen, driven through its controls and CameraHandler's messages. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	/** A camera whose parameters report three zoom steps. */
	@Implements(Camera.class)
	public static class ZoomCamera extends ShadowCamera {
		/**
		 * Adds zoom support, max-zoom 2 and the ratios 100, 150 and 200 only when the
		 * zoom-supported key is missing, leaving any values already present alone. The three
		 * ratios are what the zoom test reads as 1x, 1.5x and 2x.
		 */
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			if (parameters.get("zoom-supported") == null) {
				parameters.set("zoom-supported", "true");
				parameters.set("max-zoom", "2");
				parameters.set("zoom-ratios", "100,150,200");
			}
			return parameters;
		}
	}

	/**
	 * A fresh CameraActivity with a single camera, so the switch button is gone.
	 */
	static CameraActivity camera() {
		Device.setUp(1);
		return Device.startCamera();
	}

	@Test
	public void framesShowProcessedInTheOverlay() {
		CameraActivity activity = camera();
		Device.feed(activity, Device.frame(activity, StorageTest.picture(64, 48, Color.RED)));
		Bitmap shown = activity.cameraController.overlay.overlayBitmap;
		assertNotNull("the overlay shows the frame", shown);
		// Pixel 320, 240 of the overlay must be red for a red frame, with red above 200 and green
		// below 60, and cyan after the negative filter.
		int plain = shown.getPixel(320, 240);
		assertTrue("a red frame shows red: " + Integer.toHexString(plain), Color.red(plain) > 200 && Color.green(plain) < 60);

		activity.cameraController.filterIndex = 3; // negative
		Device.feed(activity, Device.frame(activity, StorageTest.picture(64, 48, Color.RED)));
		int negative = activity.cameraController.overlay.overlayBitmap.getPixel(320, 240);
		assertTrue("the negative of red is cyan: " + Integer.toHexString(negative), Color.red(negative) < 60 && Color.green(negative) > 200);
	}

	@Test
	public void selectionDialogSetsFilterEffectAndMask() {
		CameraActivity activity = camera();
		// For filter, effect and mask in turn, opening the dialog pauses the preview, and picking
		// the third row closes it and resumes the preview.
		for (int slot = 0; slot < 3; slot++) {
			View[] buttons = { activity.illusionView.selectFilterButton, activity.illusionView.selectEffectButton, activity.illusionView.selectMaskButton };
			buttons[slot].performClick();
			Device.idle();
			assertTrue("the dialog shows", activity.effectDialog.isShowing());
			assertTrue("the preview pauses", activity.cameraController.paused);

			ListView list = activity.effectDialog.contentView.listView;
			// A ListView creates its row views only when laid out, so it is measured and laid out
			// by hand at 600 by 2000 before getChildAt(2) can return the third row.
			list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 600, 2000);
			list.getChildAt(2).performClick();
			Device.idle();
			assertFalse(activity.effectDialog.isShowing());
			assertFalse("the preview resumes", activity.cameraController.paused);
		}
		// Picking row 2 in each dialog leaves all three indices at 2, and the effect button shows
		// the selected effect's name.
		assertEquals(2, activity.cameraController.filterIndex);
		assertEquals(2, activity.cameraController.effectIndex);
		assertEquals(2, activity.cameraController.maskIndex);
		assertEquals(activity.cameraController.getSelectedOption(1).name, activity.illusionView.selectEffectButton.getText().toString());

		// the dialog's cancel leaves the choice
		activity.illusionView.selectFilterButton.performClick();
		Device.idle();
		activity.effectDialog.contentView.cancelButton.performClick();
		Device.idle();
		assertEquals(2, activity.cameraController.filterIndex);
		assertFalse(activity.effectDialog.isShowing());
	}

	@Test
	public void customMaskThatCannotLoadFallsBackToNoMask() throws Exception {
		// A file in the masks directory that does not decode becomes the last mask, named without
		// its .png.
		String dir = FileStore.getRootPath() + StoragePaths.masksDir;
		FileStore.makeDirectory(dir);
		FileWriter broken = new FileWriter(new File(dir, "broken.png"));
		broken.write("not a picture");
		broken.close();
		CameraActivity activity = camera();
		int last = activity.cameraController.masks.size() - 1;
		assertEquals("custom masks come after the built-ins", "broken", ((Effect) activity.cameraController.masks.elementAt(last)).name);

		// Message 1 with arg1 2 and arg2 set to the last index selects that mask. After a frame is
		// fed, the load error shows its toast and maskIndex falls back to 0 with the no-mask
		// label.
		Message select = Message.obtain(activity.handler, 1, 2, last);
		select.sendToTarget();
		Device.idle();
		Device.feed(activity, Device.frame(activity, StorageTest.picture(64, 48, Color.GREEN)));
		assertEquals(activity.getString(R.string.error_loading_custom_mask), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.cameraController.maskIndex);
		assertEquals(activity.getString(R.string.mask_none), activity.illusionView.selectMaskButton.getText().toString());
	}

	@Test
	public void configureResetBackAndMode() {
		CameraActivity activity = camera();
		activity.cameraController.filterIndex = 2; // colour: hue and saturation
		// Opening the colour filter's settings switches mode to 2, showing the second slider and
		// hiding the third.
		activity.illusionView.configFilterButton.performClick();
		Device.idle();
		assertEquals(2, activity.mode);
		assertEquals(View.VISIBLE, activity.illusionView.seekBarSetting2.getVisibility());
		assertEquals(View.INVISIBLE, activity.illusionView.seekBarSetting3.getVisibility());

		// The first slider writes straight into the selected filter's values[0], and reset returns
		// it to 50.
		activity.illusionView.seekBarSetting1.setProgress(80);
		assertEquals(80, activity.cameraController.getSelectedOption(0).values[0]);
		activity.findViewById(R.id.illusionReset).performClick();
		Device.idle();
		assertEquals("reset puts the values back to 50", 50, activity.cameraController.getSelectedOption(0).values[0]);

		activity.findViewById(R.id.illusionConfigBack).performClick();
		Device.idle();
		assertEquals(1, activity.mode);

		// With effect 3 set, the reset illusions button returns both the filter and the effect
		// index to 0.
		activity.cameraController.effectIndex = 3;
		activity.illusionView.resetIllusionsButton.performClick();
		Device.idle();
		assertEquals(0, activity.cameraController.filterIndex);
		assertEquals(0, activity.cameraController.effectIndex);

		// no filter has no options: the colour filter's rows go
		activity.illusionView.configFilterButton.performClick();
		Device.idle();
		assertEquals(View.INVISIBLE, activity.illusionView.seekBarSetting1.getVisibility());
		activity.findViewById(R.id.illusionConfigBack).performClick();
		Device.idle();

		// The mode button toggles between 0, which hides the illusion panel, and 1.
		View mode = activity.findViewById(R.id.mode);
		mode.performClick();
		assertEquals(0, activity.mode);
		assertEquals(View.INVISIBLE, activity.illusionView.getVisibility());
		mode.performClick();
		assertEquals(1, activity.mode);
	}

	@Test
	public void randomPicksAFilterAndAnEffect() {
		CameraActivity activity = camera();
		// Seeding the activity's Random with 7 lets the test predict the filter from the first
		// nextInt of a second Random(7), taken as an absolute value modulo the number of filters.
		activity.random = new Random(7);
		int filter = Math.abs(new Random(7).nextInt()) % activity.cameraController.filters.size();
		activity.findViewById(R.id.random).performClick();
		assertEquals(filter, activity.cameraController.filterIndex);
		assertTrue(activity.cameraController.effectIndex < activity.cameraController.effects.size());
		// The random click also raises Image.effectChanged, and the filter button takes the chosen
		// filter's name.
		assertTrue("the warp state is rebuilt", com.ralvovex.algorithm.Image.effectChanged);
		assertEquals(activity.cameraController.getSelectedOption(0).name, activity.illusionView.selectFilterButton.getText().toString());
	}

	@Test
	public void flashButtonCyclesAndShowsTheMode() {
		CameraActivity activity = camera();
		String[] words = activity.getResources().getStringArray(R.array.flash_modes);
		// Before any click the button shows the first flash word; the first click sets flashMode 1
		// and shows its word.
		assertEquals("message 12 shows the mode after configuring", words[0], activity.flashButton.getText().toString());
		activity.flashButton.performClick();
		CameraConfig config = activity.cameraController.profiles.getSelectedConfig();
		assertEquals(1, config.flashMode);
		assertEquals(words[1], activity.flashButton.getText().toString());
		// A second click goes back to 0, and the camera parameters then report flash off.
		activity.flashButton.performClick();
		assertEquals("without HD only off and torch alternate", 0, config.flashMode);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.cameraController.camera.getParameters().getFlashMode());
	}

	@Test
	public void noZoomGivesTheToast() {
		CameraActivity activity = camera();
		// The plain shadow camera's parameters report no zoom, so the zoom button gives the
		// no-zoom toast and zoom-in stays hidden.
		activity.zoomButton.performClick();
		assertEquals(activity.getString(R.string.error_no_zoom), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.zoomInButton.getVisibility());
	}

	@Test
	@Config(shadows = ZoomCamera.class)
	public void zoomStepsAndLabelFollows() {
		CameraActivity activity = camera();
		assertEquals("1x", activity.zoomLabel.getText().toString());
		// Three zoom-in clicks from 1x stop at the last of ZoomCamera's three ratios, zoom 2 shown
		// as 2x. One zoom-out gives 1.5x, and a second click on the zoom button hides the label.
		activity.zoomButton.performClick();
		assertEquals(View.VISIBLE, activity.zoomInButton.getVisibility());
		activity.zoomInButton.performClick();
		activity.zoomInButton.performClick();
		activity.zoomInButton.performClick();
		assertEquals("zoom stops at the last step", "2x", activity.zoomLabel.getText().toString());
		assertEquals(2, activity.cameraController.camera.getParameters().getZoom());
		activity.zoomOutButton.performClick();
		assertEquals("1.5x", activity.zoomLabel.getText().toString());
		activity.zoomButton.performClick();
		assertEquals(View.INVISIBLE, activity.zoomLabel.getVisibility());
	}

	@Test
	public void switchCameraNeedsTwoAndOpensTheNext() {
		// Two cameras make the switch visible. A click opens camera id 1 as a new Camera object,
		// and the next click wraps the index back to 0.
		Device.setUp(2);
		CameraActivity activity = Device.startCamera();
		View button = activity.findViewById(R.id.switchCamera);
		assertEquals(View.VISIBLE, button.getVisibility());
		Camera first = activity.cameraController.camera;
		button.performClick();
		Device.idle();
		assertEquals(1, activity.cameraController.profiles.selectedIndex);
		assertNotEquals(first, activity.cameraController.camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		button.performClick();
		assertEquals("it wraps round to the first camera", 0, activity.cameraController.profiles.selectedIndex);
	}

	@Test
	public void oneCameraHidesTheSwitch() {
		assertEquals(View.GONE, camera().findViewById(R.id.switchCamera).getVisibility());
	}

	@Test
	public void tapFocusesOnceUntilTheCameraAnswers() {
		CameraActivity activity = camera();
		MotionEvent tap = ViewerTest.touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A tap requests autofocus and holds autoFocusing until the shadow invokes the callback;
		// with tapToFocus off, a tap starts none.
		activity.cameraController.onTouchEvent(tap);
		assertTrue(shadowOf(activity.cameraController.camera).hasRequestedAutoFocus());
		assertTrue(activity.cameraController.autoFocusing);
		shadowOf(activity.cameraController.camera).invokeAutoFocusCallback(true, activity.cameraController.camera);
		assertFalse(activity.cameraController.autoFocusing);

		activity.cameraController.tapToFocus = false;
		activity.cameraController.onTouchEvent(tap);
		assertFalse("tap to focus off", activity.cameraController.autoFocusing);
	}

	@Test
	public void rotationTurnsTheScreenAndTheCamera() {
		CameraActivity activity = camera();
		// the device's tilt adds to the display's own rotation
		int turned = (activity.getWindowManager().getDefaultDisplay().getRotation() * 90 + 90) % 360;
		activity.orientationListener.onOrientationChanged(100);
		assertEquals(90, activity.lastRotation);
		assertEquals(turned, activity.rotation);
		assertEquals(turned, activity.cameraController.orientation);
		assertNotNull("visible controls turn", activity.findViewById(R.id.shoot).getAnimation());
		activity.orientationListener.onOrientationChanged(-1); // lying flat: unknown
		assertEquals(turned, activity.rotation);
	}

	@Test
	public void hideShowsThePlainPreview() {
		CameraActivity activity = camera();
		activity.findViewById(R.id.hide).performClick();
		assertEquals(View.INVISIBLE, activity.maskView.getVisibility());
		activity.findViewById(R.id.show).performClick();
		assertEquals(View.VISIBLE, activity.maskView.getVisibility());
	}

	@Test
	public void cameraFailureFinishes() {
		CameraActivity activity = camera();
		// Message 9 finishes the activity once the handler has run.
		activity.handler.sendEmptyMessage(9);
		Device.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void memoryErrorResetsResolutionsAndFinishes() {
		CameraActivity activity = camera();
		// Message 17 resets a stored resolution of 1 to -1, shows a toast starting with MEMORY
		// ERROR, and finishes the activity.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("resolution", "1").commit();
		activity.handler.sendEmptyMessage(17);
		Device.idle();
		assertEquals("-1", PreferenceManager.getDefaultSharedPreferences(activity).getString("resolution", null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("MEMORY ERROR"));
		assertTrue(activity.isFinishing());
	}
}
