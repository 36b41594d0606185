/*
 * Click listener that calls openFullViewer on the ImageViewerActivity given at construction and
 * does nothing else.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final ImageViewerActivity activity;

	ResetClickListener(final ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	public final void onClick(View view) {
		activity.openFullViewer();
	}
}
