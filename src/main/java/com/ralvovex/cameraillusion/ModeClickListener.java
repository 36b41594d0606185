/*
 * Click listener that cycles CameraActivity modes: mode 0 goes to 1, modes 1 and 2 go back to 0,
 * and any other mode is left unchanged.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class ModeClickListener implements View.OnClickListener {
	final CameraActivity activity;

	ModeClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		if (activity.mode == 0) {
			activity.setMode(1);
		} else if (activity.mode == 1) {
			activity.setMode(0);
		} else if (activity.mode == 2) {
			activity.setMode(0);
		}
	}
}
