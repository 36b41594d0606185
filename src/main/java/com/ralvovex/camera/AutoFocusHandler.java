package com.ralvovex.camera;

import android.hardware.Camera;

final class AutoFocusHandler implements Camera.AutoFocusCallback {
	/** Owner of this handler. */
	final CameraPreview owner;
	
	/**
	 * Construct the class.
	 * @param owner the parent reference, not null
	 */
	AutoFocusHandler(final CameraPreview owner) {
		this.owner = owner;
	}
	/**
	 * Called when autofocus has completed.
	 * @param success whether focusing succeeded
	 * @param camera the camera reference 
	 */
	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		// Cleared whether or not focusing succeeded; the success flag is not used.
		owner.autoFocusing = false;
	}
}
