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
        activity.cameraController.applyPreset(activity.hdEnabled);
        // Flash mode is read after applyPreset, so it follows whichever effect is selected
        // afterwards.
        activity.setFlashMode(activity.cameraController.effects.getSelectedEffect().flashMode);
    }
}
