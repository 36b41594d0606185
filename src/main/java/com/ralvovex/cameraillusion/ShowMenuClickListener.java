/*
 * Click listener that calls openSettings on the CameraActivity given at construction.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class ShowMenuClickListener implements View.OnClickListener {
	final CameraActivity activity;

	ShowMenuClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		activity.openSettings();
	}
}
