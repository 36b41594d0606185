package com.ralvovex.cameraillusion;

import android.view.View;

/**
 * Hands the current image's URI and path to confirmDelete.
 */
final class SaveClickListener implements View.OnClickListener {
	final ImageViewerActivity activity;

	SaveClickListener(final ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	public final void onClick(View view) {
		ImageViewerActivity.confirmDelete(activity, activity.imageUri, activity.imagePath);
	}
}
