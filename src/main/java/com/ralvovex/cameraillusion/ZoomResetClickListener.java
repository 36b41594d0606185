package com.ralvovex.cameraillusion;

import android.view.View;

final class ZoomResetClickListener implements View.OnClickListener
{
    ZoomResetClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        // Only the controller's zoom is reset. The zoom label is not refreshed here.
        activity.cameraController.resetZoom();
    }
}
