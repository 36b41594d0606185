/*
 * Dismiss listener that sets cameraController.paused back to false, undoing the pause
 * CameraHandler sets when it shows the effect dialog.
 */
package com.ralvovex.cameraillusion;

import android.content.DialogInterface;

final class PopupDismissListener implements DialogInterface.OnDismissListener {
	final CameraActivity activity;

	PopupDismissListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onDismiss(DialogInterface dialog) {
		activity.cameraController.paused = false;
	}
}
