/*
 * On a click, passes the activity and its mask view to ActivityStyler.applyMode with mode 0, the
 * counterpart of the mode 1 used by EnableClickListener.
 */
package com.ralvovex.cameraillusion;

import android.view.View;

final class DisableClickListener implements View.OnClickListener
{

    DisableClickListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onClick(View v)
    {
        com.ralvovex.camera2.ActivityStyler.applyMode(activity, activity.maskView, 0);
    }
}
