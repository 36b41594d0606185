/*
 * Dialog click listener that deletes the image at the stored URI and path through
 * ImageViewerActivity.deleteImage, whichever button fires it.
 */
package com.ralvovex.cameraillusion;

import android.content.DialogInterface;
import android.net.Uri;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ImageViewerActivity activity;
	private final Uri uri;
	private final String path;

	DeleteConfirmListener(final ImageViewerActivity imageViewerActivity,
			Uri saveUri, String fileName) {
		activity = imageViewerActivity;
		uri = saveUri;
		path = fileName;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ImageViewerActivity.deleteImage(activity, uri, path);
	}
}
