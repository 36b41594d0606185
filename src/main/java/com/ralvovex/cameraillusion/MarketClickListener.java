/*
 * Click listener that opens a fixed market details URI through ActivityStyler.openUri, using the
 * CameraActivity as the context.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

import com.ralvovex.camera2.ActivityStyler;

final class MarketClickListener implements View.OnClickListener {
	final CameraActivity activity;

	MarketClickListener(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	public final void onClick(View view) {
		ActivityStyler.openUri(activity,
				"market://details?id=com.ralvovex.cameraillusionpro");
	}
}
