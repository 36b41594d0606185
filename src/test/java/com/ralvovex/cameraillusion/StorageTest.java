/*
 * Checks FileStore's saving, path lookup, naming and thumbnails, the custom masks read from the
 * masks directory, and the life of ShutterSound's player. Device.setUp(0) supplies the media store
 * and free space with no camera for tests that need no camera screen. The mask test writes its
 * files before the camera screen starts, since the mask list is read at start. picture() makes the
 * flat colour bitmaps that PhotoTest also uses.
 */
package com.ralvovex.cameraillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralvovex.camera2.FileStore;
import com.ralvovex.camera2.ShutterSound;
import com.ralvovex.effects.Mask;
import com.ralvovex.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The app's files and media store rows, custom masks, and the shutter sound. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	static Bitmap picture(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void savedPhotoIsRegisteredAndReadBack() {
		// No camera is needed, only the media store and free space.
		Device.setUp(0);
		Context context = RuntimeEnvironment.getApplication();
		// The directory has to exist before saveBitmap writes into it.
		FileStore.makeDirectory(FileStore.getRootPath() + StoragePaths.baseDir);
		String name = FileStore.createFileName();
		Uri uri = FileStore.saveBitmap(context, picture(400, 200, Color.YELLOW), 90, name + ".jpg");

		String path = FileStore.resolvePath(context, uri);
		// The media row resolves back to the exact file under the base directory.
		assertEquals(FileStore.getRootPath() + StoragePaths.baseDir + name + ".jpg", path);
		assertNotEquals("the next name is new", name, FileStore.createFileName());

		// The 400x200 picture turned a quarter becomes 200x400, and fitting it into 100x100 scales
		// it by 0.25 to 50x100.
		Bitmap fitted = FileStore.loadThumbnail(path, 100, 100, true);
		assertEquals("turned a quarter, then fitted", 50, fitted.getWidth());
		assertEquals(100, fitted.getHeight());
		// With false the thumbnail is exactly 60x60, and its centre must still be yellow.
		Bitmap exact = FileStore.loadThumbnail(path, 60, 60, false);
		assertEquals(60, exact.getWidth());
		assertEquals(60, exact.getHeight());
		int pixel = exact.getPixel(30, 30);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 60);
	}

	@Test
	public void customMasksFollowTheBuiltInsAndFrameThePicture() throws Exception {
		String dir = FileStore.getRootPath() + StoragePaths.masksDir;
		FileStore.makeDirectory(dir);
		// a magenta frame around a clear middle
		Bitmap frame = picture(640, 480, Color.MAGENTA);
		// The clear middle spans x 100 to 539 and y 100 to 379, leaving a 100-pixel magenta
		// border.
		for (int y = 100; y < 380; y++)
			for (int x = 100; x < 540; x++)
				frame.setPixel(x, y, Color.TRANSPARENT);
		// Written as b then a, yet the test expects a before b: the list is ordered by name, not
		// by write order.
		for (String name : new String[] { "b.png", "a.png" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// The camera screen starts only after both files exist, so both appear in its mask list.
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		int count = activity.cameraController.masks.size();
		// The custom masks are the last two entries, after the built-in ones.
		Mask a = (Mask) activity.cameraController.masks.elementAt(count - 2);
		assertEquals("a", a.name);
		assertEquals(dir + "a.png", a.customPath);
		assertEquals("b", ((Mask) activity.cameraController.masks.elementAt(count - 1)).name);

		activity.cameraController.maskIndex = count - 2;
		Device.feed(activity, Device.frame(activity, picture(64, 48, Color.GREEN)));
		Bitmap shown = activity.cameraController.overlay.overlayBitmap;
		// (10, 10) lies in the magenta border and (320, 240) in the clear middle of the 640x480
		// mask.
		int edge = shown.getPixel(10, 10), middle = shown.getPixel(320, 240);
		assertTrue("the mask is drawn over the edge: " + Integer.toHexString(edge), Color.red(edge) > 200 && Color.green(edge) < 60);
		assertTrue("the picture shows in the middle: " + Integer.toHexString(middle), Color.green(middle) > 200 && Color.red(middle) < 60);
	}

	@Test
	public void shutterSoundPlaysOnceAndReleasesItsPlayer() {
		Device.setUp(0);
		ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
		// The listener grabs the shadow of the player that play() creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
		ShutterSound.play(RuntimeEnvironment.getApplication());
		assertEquals(ShadowMediaPlayer.State.STARTED, created[0].getState());
		// Half a second of main-thread time lets the sound finish; END means the player was
		// released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ShadowMediaPlayer.State.END, created[0].getState());
	}
}
