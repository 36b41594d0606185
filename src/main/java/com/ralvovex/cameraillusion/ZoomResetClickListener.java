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
        // Switches to the next camera; the zoom label follows with message 12.
        activity.cameraController.nextProfile();
    }
}
