/*
 * Snaps the sensor orientation to 0, 90, 180 or 270 and adds the display's own rotation.
 * CameraActivity is notified only when that sum differs from its stored rotation.
 */
package com.ralvovex.cameraillusion;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

final class OrientationListener extends OrientationEventListener {
	final CameraActivity activity;

	public OrientationListener(final CameraActivity cameraActivity,
			Context context) {
		super(context);
		activity = cameraActivity;
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		if (orientation != ORIENTATION_UNKNOWN) {
			// Rounds to the nearest quarter turn. For example, 310 gives 355 / 90 * 90 = 270, and
			// 350 gives 360, which % 360 turns into 0.
			int lastRotation = ((orientation + 45) / 90 * 90)
					% 360;
			activity.lastRotation = lastRotation;
			
			int defaultDisplayOrientation = 0;
			switch (activity.getWindowManager().getDefaultDisplay().getOrientation()) {
			case Surface.ROTATION_90:
				defaultDisplayOrientation = 90;
				break;
			case Surface.ROTATION_180:
				defaultDisplayOrientation = 180;
				break;
			case Surface.ROTATION_270:
				defaultDisplayOrientation = 270;
				break;
			default:
				break;
			}
			
			// For example, a display at ROTATION_90 with a sensor rotation of 270 gives (90 + 270)
			// % 360 = 0.
			int newRotation = (defaultDisplayOrientation + lastRotation) % 360;
			if (activity.rotation != newRotation) {
				// The callback runs before the field is updated, so it still sees the old rotation
				// as its first argument.
				activity.onRotationChanged(activity.rotation, newRotation);
				activity.rotation = newRotation;
			}
		}
	}
}
