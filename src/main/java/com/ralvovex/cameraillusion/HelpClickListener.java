/*
 * Click listener that starts HelpActivity with an explicit intent built from the CameraActivity
 * given at construction.
 */
package com.ralvovex.cameraillusion;

import android.content.Intent;
import android.view.View;

final class HelpClickListener implements View.OnClickListener {
	final CameraActivity activity;

	HelpClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, HelpActivity.class));
	}
}
