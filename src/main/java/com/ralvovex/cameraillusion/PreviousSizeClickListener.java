package com.ralvovex.cameraillusion;

import android.view.View;

final class PreviousSizeClickListener implements View.OnClickListener
{
    PreviousSizeClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        activity.cameraController.zoomOut();
        // The label is set after zoomOut, so it shows the new zoom value.
        activity.zoomLabel.setText(activity.cameraController.profiles.getSelectedConfig().getZoomLabel());
    }
}
