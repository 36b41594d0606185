package com.ralvovex.cameraillusion;

import android.view.View;

import com.ralvovex.algorithm.Image;

final class RandomOffsetClickListener implements View.OnClickListener
{
    RandomOffsetClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        // Both sizes and offsets must be non-empty, or the modulo throws ArithmeticException.
        activity.cameraController.randomSizeIndex = Math.abs(activity.random.nextInt()) % (activity.cameraController.sizes.size());
        activity.cameraController.randomOffsetIndex = Math.abs(activity.random.nextInt()) % (activity.cameraController.offsets.size());
        Image.randomize = true;
        activity.updateFilterLabels();
    }
}
