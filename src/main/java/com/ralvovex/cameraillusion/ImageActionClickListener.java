package com.ralvovex.cameraillusion;

import android.view.View;

/**
 * Passes both the URI and the file path of the current image to imageAction.
 */
final class ImageActionClickListener implements View.OnClickListener {
	final ImageViewerActivity activity;

	ImageActionClickListener(final ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	public final void onClick(View view) {
		activity.imageAction(activity.imageUri, activity.imagePath);
	}
}
