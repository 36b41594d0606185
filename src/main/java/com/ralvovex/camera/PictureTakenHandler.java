package com.ralvovex.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Message;

import com.ralvovex.camera2.CameraHelper;
import com.ralvovex.camera2.ShutterSound;

final class PictureTakenHandler implements Camera.PictureCallback {
	/** Owner of this handler. */
	final CameraPreview owner;

	/**
	 * Construct the class.
	 * @param owner the owner
	 */
	PictureTakenHandler(final CameraPreview owner) {
		this.owner = owner;
	}
	/**
	 * Picture taken callback. 
	 * @param data the picture data as jpeg bytes
	 * @param camera the camera reference
	 */
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		// Message 6 goes out before saving starts; JpegSaveTask sends message 5 when the save
		// completes.
		Message msg = new Message();
		msg.setTarget(owner.messageHandler);
		msg.what = 6;
		msg.sendToTarget();
		
		owner.setStatusCode(0);

		AudioManager mgr = (AudioManager)owner.getContext().getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		
		CameraConfig config = owner.profiles.getSelectedConfig();
		if (config.flashMode == 1)
			CameraHelper.setFlash(config, owner.camera, false);
		
		if (owner.playSound) {
			ShutterSound.play(owner.context);
		}
		if (owner.camera != null) {
			owner.camera.stopPreview();
		}
		// The slow saving and filtering run off this callback; the preview stays stopped until the
		// task calls restartPreview.
		Thread t = new Thread(new JpegSaveTask(this, data));
		t.start();
	}
}
