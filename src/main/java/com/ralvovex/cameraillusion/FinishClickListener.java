/*
 * Click listener that closes the ImageViewerActivity given at construction by calling finish.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final ImageViewerActivity activity;

	FinishClickListener(final ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
