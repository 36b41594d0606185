package com.ralvovex.cameraillusion;

import android.view.View;

final class NextSizeClickListener implements View.OnClickListener
{
    NextSizeClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        activity.cameraController.zoomIn();
        // Refreshed after zoomIn, so the label matches the new zoom.
        activity.zoomLabel.setText(activity.cameraController.profiles.getSelectedConfig().getZoomLabel());
    }
}
