/*
 * On a click, passes the activity and its mask view to ActivityStyler.applyMode with mode 1, the
 * counterpart of the mode 0 used by DisableClickListener.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class EnableClickListener implements View.OnClickListener
{
    EnableClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        com.ralvovex.camera2.ActivityStyler.applyMode(activity, activity.maskView, 1);
    }
}
