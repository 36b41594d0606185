/*
 * Opens the last saved picture in one of two ways. By default it starts ImageViewerActivity with
 * savedUri as "uri", lastPath as "raw" and request code 1. When externalViewer is set, it sends an
 * ACTION_VIEW intent instead.
 */
package com.ralvovex.cameraillusion;

import android.content.Intent;
import android.view.View;

final class OpenImageClickListener implements View.OnClickListener {
	final CameraActivity activity;

	OpenImageClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		if (!activity.externalViewer) {
			Intent myIntent = new Intent(activity.getApplicationContext(),
					com.ralvovex.cameraillusion.ImageViewerActivity.class);
			myIntent.putExtra("uri", activity.cameraController.savedUri);
			myIntent.putExtra("raw", activity.cameraController.lastPath);
			activity.startActivityForResult(myIntent, 1);
		} else {
			// If starting the view intent throws, for example because no app handles it, the
			// exception is swallowed and nothing opens.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						activity.cameraController.savedUri));
			} catch (Exception ex) {
			}
		}
	}
}
