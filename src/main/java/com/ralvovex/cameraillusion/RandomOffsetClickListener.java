/*
 * Picks a random filter and a random effect for the camera controller, sets Image's effectChanged
 * flag, and refreshes the activity's filter labels.
 */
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
        // Both filters and effects must be non-empty, or the modulo throws ArithmeticException.
        activity.cameraController.filterIndex = Math.abs(activity.random.nextInt()) % (activity.cameraController.filters.size());
        activity.cameraController.effectIndex = Math.abs(activity.random.nextInt()) % (activity.cameraController.effects.size());
        Image.effectChanged = true;
        // The labels are refreshed after both indices change, so they show the new pair.
        activity.updateFilterLabels();
    }
}
