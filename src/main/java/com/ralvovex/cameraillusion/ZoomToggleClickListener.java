/*
 * Toggles the zoom controls, but only when the selected camera config has zoom labels. Showing
 * them sets the selected button background, makes the label and both zoom buttons visible, and
 * reruns the rotation handling. Hiding them sets the unpressed background, stops their animations
 * and makes them invisible.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class ZoomToggleClickListener implements View.OnClickListener
{
    ZoomToggleClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        // If the selected camera has no zoom, the flag stays unchanged and only a toast appears.
        if (!activity.cameraController.profiles.getSelectedConfig().hasZoomLabels)
        {
            activity.showToast(activity.getString(R.string.error_no_zoom));
        }
        else
        {
            activity.zoomShown = !activity.zoomShown;
            if (activity.zoomShown)
            {
                activity.zoomButton.setBackgroundResource(R.drawable.zoom_selected);

                activity.zoomLabel.setVisibility(View.VISIBLE);
                activity.zoomInButton.setVisibility(View.VISIBLE);
                activity.zoomOutButton.setVisibility(View.VISIBLE);

                // Passing the current rotation as both the old and the new value reruns the
                // rotation handling without a turn, for the controls just made visible.
                activity.onRotationChanged(activity.rotation, activity.rotation);
            }
            else
            {
                activity.zoomButton.setBackgroundResource(R.drawable.zoom_unpressed);

                // Animations are cleared first, because a view with a running animation can still
                // be drawn after it is set invisible.
                activity.zoomLabel.clearAnimation();
                activity.zoomInButton.clearAnimation();
                activity.zoomOutButton.clearAnimation();

                activity.zoomLabel.setVisibility(View.INVISIBLE);
                activity.zoomOutButton.setVisibility(View.INVISIBLE);
                activity.zoomInButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
