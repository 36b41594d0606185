/*
 * Click listener bound to an ImageViewerActivity. It reads imageUri at click time, so it uses
 * whatever image the activity holds at that moment.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

/**
 * Shares the current image through shareImage.
 */
final class ImageActionClickListener implements View.OnClickListener {
	final ImageViewerActivity activity;

	ImageActionClickListener(final ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	public final void onClick(View view) {
		ImageViewerActivity.shareImage(activity, activity.imageUri);
	}
}
