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
        activity.cameraController.nextSize();
        // Refreshed after nextSize, so the label matches the new size.
        activity.zoomLabel.setText(activity.cameraController.effects.getSelectedEffect().getZoomLabel());
    }
}
