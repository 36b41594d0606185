/*
 * Renders the camera screen for chosen settings and saves it as an image. It starts CameraActivity
 * with one back camera, sets the filter, effect and mask indices from system properties, and feeds
 * frames made from the picture file. It then draws the decor view into a bitmap and writes it as
 * PNG to the screenshot path.
 */
package com.ralvovex.cameraillusion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: CameraActivity under Robolectric, one back camera fed with frames made from a picture
 * file, and a screenshot of the screen written as PNG. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		// Integer.getInteger falls back to 0 when a property is unset or not a number;
		// updateFilterLabels is then called after the indices are set directly.
		activity.cameraController.filterIndex = Integer.getInteger("filter", 0);
		activity.cameraController.effectIndex = Integer.getInteger("effect", 0);
		activity.cameraController.maskIndex = Integer.getInteger("mask", 0);
		activity.updateFilterLabels();

		Bitmap picture = BitmapFactory.decodeFile(System.getProperty("picture"));
		if (picture == null)
			throw new IllegalArgumentException("not a picture: " + System.getProperty("picture"));
		byte[] frame = Device.frame(activity, picture);
		for (int i = 0; i < 5; i++)
			Device.feed(activity, frame);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the shot covers the whole window.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(System.getProperty("screenshot"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of the camera screen: " + System.getProperty("screenshot"));
	}
}
