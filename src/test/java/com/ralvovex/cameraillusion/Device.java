package com.ralvovex.cameraillusion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.ralvovex.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device around the app under Robolectric, for the tests and the start: cameras, the media
 * store, the shutter sound's media, free space, and the surface calls the system makes.
 */
public final class Device {

	/** Adds the cameras (the first faces back, a second faces front) and the device's services. */
	public static void setUp(int cameras) {
		for (int i = 0; i < cameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(i, info);
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120, 0));
		setFreeSpace(1 << 20);
	}

	/** Free space of the external storage, in blocks of ShadowStatFs.BLOCK_SIZE bytes. */
	public static void setFreeSpace(int blocks) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, blocks, blocks);
	}

	/** Starts the camera screen and makes its surface, as the system does once it is shown. */
	public static CameraActivity startCamera() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		surface(activity);
		return activity;
	}

	/** The surface calls that open and configure the camera. */
	public static void surface(CameraActivity activity) {
		activity.cameraController.surfaceCreated(activity.cameraController.getHolder());
		activity.cameraController.surfaceChanged(activity.cameraController.getHolder(), 0, activity.screenWidth, activity.screenHeight);
		idle();
	}

	/** Runs what is waiting on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one frame through the preview callback that CameraPreview registered. */
	public static void feed(CameraActivity activity, byte[] frame) {
		shadowOf(activity.cameraController.camera).invokePreviewCallback(frame);
		idle();
	}

	/** The picture scaled to the camera's preview size, as an NV21 frame. */
	public static byte[] frame(CameraActivity activity, Bitmap picture) {
		Camera.Size size = activity.cameraController.camera.getParameters().getPreviewSize();
		Bitmap scaled = Bitmap.createScaledBitmap(picture, size.width, size.height, true);
		int w = size.width, h = size.height;
		int[] argb = new int[w * h];
		scaled.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				// full-range BT.601, as the camera's JPEG-style frames
				nv21[y * w + x] = (byte) clamp((77 * r + 150 * g + 29 * b + 128) >> 8);
				if ((y & 1) == 0 && (x & 1) == 0) {
					int uv = w * h + y / 2 * w + x;
					nv21[uv] = (byte) clamp(((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
					nv21[uv + 1] = (byte) clamp(((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
				}
			}
		}
		return nv21;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
