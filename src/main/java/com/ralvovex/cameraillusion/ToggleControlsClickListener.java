/*
 * Click listener that shows or hides layout1 and layout2 together. Only layout1 is checked, so if
 * it is INVISIBLE or GONE, both layouts become VISIBLE.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class ToggleControlsClickListener implements View.OnClickListener {
	final ImageViewerActivity activity;

	ToggleControlsClickListener(final ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	public final void onClick(View view) {
		if (activity.layout1.getVisibility() == View.VISIBLE) {
			activity.layout1.setVisibility(View.INVISIBLE);
			activity.layout2.setVisibility(View.INVISIBLE);
		} else {
			activity.layout1.setVisibility(View.VISIBLE);
			activity.layout2.setVisibility(View.VISIBLE);
		}
	}
}
