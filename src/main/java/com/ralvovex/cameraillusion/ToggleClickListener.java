package com.ralvovex.cameraillusion;

import android.view.View;

import com.ralvovex.camera2.ActivityStyler;
import com.ralvovex.storage.StoragePaths;

/**
 * Click handler for the HD toggle. The toggle works only when StoragePaths.enabled is set;
 * otherwise it shows notice 2.
 */
final class ToggleClickListener implements View.OnClickListener {
	final CameraActivity activity;

	ToggleClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		if (StoragePaths.enabled) {
			activity.setHdMode(!activity.hdEnabled);
			// hdEnabled is read after setHdMode, so this is the new state. Turning HD off resets
			// flash to 0 unless the current profile's flashMode is 1.
			if (!activity.hdEnabled
					&& activity.cameraController.profiles.getSelectedConfig().flashMode != 1) {
				activity.setFlashMode(0);
			}
		} else {
			ActivityStyler.showNotice(activity, activity.maskView, 2);
		}
	}
}
