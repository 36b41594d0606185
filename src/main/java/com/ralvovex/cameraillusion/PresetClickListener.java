package com.ralvovex.cameraillusion;

import android.view.View;

final class PresetClickListener implements View.OnClickListener
{
    PresetClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        activity.cameraController.toggleFlash(activity.hdEnabled);
        // Flash mode is read after toggleFlash, so it shows the mode just chosen.
        activity.setFlashMode(activity.cameraController.profiles.getSelectedConfig().flashMode);
    }
}
