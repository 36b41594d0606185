/*
 * Finishes an autofocus pass by copying the activity's HD flag, rotation and save-original setting
 * into its camera controller, then marking the controller as capturing and no longer autofocusing;
 * the success flag is not read.
 */
package com.ralvovex.cameraillusion;

import android.hardware.Camera;

final class CameraAutoFocusCallback implements Camera.AutoFocusCallback
{
    CameraAutoFocusCallback(CameraActivity activity)
    {
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public final void onAutoFocus(boolean success, Camera camera)
    {
        activity.cameraController.hdMode = activity.hdEnabled;
        activity.cameraController.jpegRotation = activity.rotation;
        activity.cameraController.saveOriginal = activity.saveOriginal;
        activity.cameraController.capturing = true;
        activity.cameraController.autoFocusing = false;
    }
}
