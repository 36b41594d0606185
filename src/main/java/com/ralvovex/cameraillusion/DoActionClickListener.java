/*
 * Click listener that makes its view call takePicture on the CameraActivity given at construction.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class DoActionClickListener implements View.OnClickListener {
	final CameraActivity activity;

	DoActionClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		activity.takePicture();
	}
}
