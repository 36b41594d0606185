/*
 * Checks the camera screen's photo paths under Robolectric: a tap on the shoot button plus one
 * preview frame from Device should give a saved JPEG, a media store uri in
 * cameraController.savedUri, a toast and a visible thumbnail. The HD tests swap in the
 * PictureCamera shadow so takePicture hands back a fixed 1600x1200 JPEG, answer the autofocus by
 * hand, then poll with waitFor while the saving thread runs. StoragePaths.enabled,
 * StoragePaths.baseDir and PictureCamera.beforeShot are static and outlive a test, so free() puts
 * them back after each one. ViewerTest reuses hdCamera, shootHd, scene and waitFor.
 */
package com.ralvovex.cameraillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;

import com.ralvovex.camera2.FileStore;
import com.ralvovex.effects.Effect;
import com.ralvovex.storage.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Taking photos: screen shots, HD shots through the RAW pipeline, cancelling, and the thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** The camera's picture: red on the left, blue on the right. */
	static byte[] jpeg() {
		// The red half covers x from 0 to 800, so the HD test samples x 400 and 1200, the middle
		// of each half, far from the JPEG blur at the seam.
		Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(picture).drawRect(0, 0, 800, 1200, red);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps both halves close to pure colour, which the HD test's tight thresholds
		// such as red below 60 rely on.
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A camera whose shots deliver jpeg(). */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Runs inside takePicture before the JPEG callback, so a test can act in the middle of a
		 * shot; it is static because the shadow instance is made by Robolectric, and free() clears
		 * it.
		 */
		static Runnable beforeShot;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (beforeShot != null)
				beforeShot.run();
			// Only the jpeg callback is called, with a null camera; the shutter and raw callbacks
			// are never invoked.
			jpeg.onPictureTaken(jpeg(), null);
		}
	}

	@After
	public void free() {
		// A leftover "/blocker/" base directory or an enabled flag would change every later test
		// in the same JVM.
		StoragePaths.enabled = false;
		StoragePaths.baseDir = "/CameraIllusion/";
		PictureCamera.beforeShot = null;
	}

	/**
	 * Returns the first filter whose category matches and throws instead of returning -1, so a
	 * missing category fails the test at once rather than selecting a wrong filter.
	 */
	static int indexOf(Vector options, int category) {
		for (int i = 0; i < options.size(); i++)
			if (((Effect) options.elementAt(i)).category == category)
				return i;
		throw new IllegalArgumentException("no category " + category);
	}

	static Bitmap scene() {
		// Its size does not matter because Device.frame scales it to the preview size; one flat
		// colour makes any sampled pixel predictable.
		return StorageTest.picture(64, 48, Color.GREEN);
	}

	/** Starts the Pro app in HD mode, as only a test may. */
	static CameraActivity hdCamera() {
		// Must be set before the activity starts; freeAppOffersProInsteadOfHd shows that without
		// it the HD button opens the Pro notice and HD stays off.
		StoragePaths.enabled = true;
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		activity.hdButton.performClick();
		// Fails here, not deep inside a later assertion, if the button did not switch modes.
		assertTrue(activity.hdEnabled);
		return activity;
	}

	/** Shoots in HD: the autofocus answers, then the next frame takes the camera's picture. */
	static void shootHd(CameraActivity activity) {
		// The order matters: the click starts the shot, the autofocus answer comes next, and only
		// then does a frame trigger the picture.
		activity.findViewById(R.id.shoot).performClick();
		// The shadow camera does not answer autofocus by itself, so success is delivered by hand.
		shadowOf(activity.cameraController.camera).invokeAutoFocusCallback(true, activity.cameraController.camera);
		Device.feed(activity, Device.frame(activity, scene()));
	}

	/** Runs the main thread until the saving thread has got that far or the time is up. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so
		// whatever the saving thread posted gets to run. On timeout it returns quietly and the
		// caller's assertions report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Device.idle();
		}
	}

	@Test
	public void screenShotSavesTheProcessedPicture() throws Exception {
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		activity.cameraController.filterIndex = indexOf(activity.cameraController.filters, 3); // negative
		activity.findViewById(R.id.shoot).performClick();
		// One frame is what the pending shot waits for; the scene is green, so the negative filter
		// should turn it magenta.
		Device.feed(activity, Device.frame(activity, scene()));

		String path = FileStore.resolvePath(activity, activity.cameraController.savedUri);
		assertTrue(path.startsWith(FileStore.getRootPath() + StoragePaths.baseDir) && path.endsWith(".jpg"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// 640 is the preview width, so a screen shot is saved at preview size, not camera picture
		// size.
		assertEquals(640, saved.getWidth());
		int pixel = saved.getPixel(320, 240);
		assertTrue("green came out magenta: " + Integer.toHexString(pixel), Color.red(pixel) > 180 && Color.green(pixel) < 80);
		assertEquals(activity.getString(R.string.misc_photo_stored_in) + " " + path, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.thumbButton.getVisibility());
		assertFalse("one frame, one photo", activity.cameraController.capturing);
		// Without saveOriginal no "-ori" copy is written next to the photo.
		assertFalse(new File(path.replace(".jpg", "-ori.jpg")).exists());
	}

	@Test
	public void screenShotKeepsTheOriginalAndTheAsciiPage() {
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		activity.saveOriginal = true;
		activity.cameraController.exportHtml = true;
		activity.cameraController.filterIndex = indexOf(activity.cameraController.filters, 12); // ASCII
		// With rotation 90 the 640x480 original should be stored turned, as 480x640.
		activity.rotation = 90;
		activity.findViewById(R.id.shoot).performClick();
		Device.feed(activity, Device.frame(activity, scene()));

		String path = FileStore.resolvePath(activity, activity.cameraController.savedUri);
		Bitmap original = BitmapFactory.decodeFile(path.replace(".jpg", "-ori.jpg"));
		assertEquals("turned by the device rotation", 480, original.getWidth());
		// (240, 320) is the centre of the turned 480x640 picture.
		int pixel = original.getPixel(240, 320);
		assertTrue("the original is unprocessed: " + Integer.toHexString(pixel), Color.green(pixel) > 180 && Color.red(pixel) < 80);
		// The ASCII filter with exportHtml writes a non-empty page beside the JPEG.
		assertTrue(new File(path.replace(".jpg", ".html")).length() > 0);
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void hdShotRunsTheRawPipeline() throws Exception {
		CameraActivity activity = hdCamera();
		activity.cameraController.filterIndex = indexOf(activity.cameraController.filters, 3); // negative
		shootHd(activity);
		// Checked right after shootHd, before waitFor, while the save is still running.
		assertTrue("the processing dialog shows", activity.processingDialog.isShowing());
		waitFor(() -> activity.thumbButton.getVisibility() == View.VISIBLE);

		String path = FileStore.resolvePath(activity, activity.cameraController.savedUri);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// 1600 is PictureCamera's JPEG width, unlike the 640 of a screen shot.
		assertEquals("the camera's full picture", 1600, saved.getWidth());
		int left = saved.getPixel(400, 600), right = saved.getPixel(1200, 600);
		// Inverting pure red gives cyan and pure blue gives yellow, so each half is tested for its
		// own inverse.
		assertTrue("red came out cyan: " + Integer.toHexString(left), Color.red(left) < 60 && Color.green(left) > 200 && Color.blue(left) > 200);
		assertTrue("blue came out yellow: " + Integer.toHexString(right), Color.red(right) > 200 && Color.blue(right) < 60);
		assertEquals(100, activity.cameraController.statusCode);
		assertFalse("done, the dialog closes", activity.processingDialog.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("HD photo. " + activity.getString(R.string.misc_photo_stored_in)));
		// After the save the camera preview must be running again for the next shot.
		assertTrue("the preview runs again", shadowOf(activity.cameraController.camera).isPreviewing());
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void hdShotWithAMaskSavesTheScreen() throws Exception {
		CameraActivity activity = hdCamera();
		activity.cameraController.maskIndex = 1;
		shootHd(activity);
		Bitmap saved = BitmapFactory.decodeFile(FileStore.resolvePath(activity, activity.cameraController.savedUri));
		// With a mask chosen, the HD shot falls back to the 640-wide screen picture instead of the
		// 1600-wide camera picture.
		assertEquals("a mask exists only on the screen", 640, saved.getWidth());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getHdMessage(3)));
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void cancelStopsTheSaveAndRestartsThePreview() throws Exception {
		CameraActivity activity = hdCamera();
		// Cancel is clicked inside takePicture, after the shot began but before the picture
		// reaches the app.
		PictureCamera.beforeShot = () -> activity.processingDialog.processingView.cancelButton.performClick();
		shootHd(activity);
		waitFor(() -> !activity.processingDialog.isShowing());
		// The extra sleep and idle let any late post from the saving thread land before checking
		// that nothing was registered.
		Thread.sleep(200);
		Device.idle();

		assertNull("nothing registered", activity.cameraController.savedUri);
		assertEquals(View.INVISIBLE, activity.thumbButton.getVisibility());
		assertFalse(activity.processingDialog.isShowing());
		assertTrue(shadowOf(activity.cameraController.camera).isPreviewing());
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void hdShotThatCannotBeWrittenStoresNothing() throws Exception {
		CameraActivity activity = hdCamera();
		// A plain file named blocker sits where the base directory would go, so the photo
		// directory cannot be made and the write fails.
		File blocker = new File(FileStore.getRootPath(), "blocker");
		blocker.createNewFile();
		StoragePaths.baseDir = "/blocker/";
		shootHd(activity);
		waitFor(() -> !activity.processingDialog.isShowing());
		Thread.sleep(200);
		Device.idle();

		assertNull("nothing registered", activity.cameraController.savedUri);
		// A failed write shows no stored message at all.
		assertNull("no stored message", ShadowToast.getTextOfLatestToast());
		assertFalse("the dialog closes", activity.processingDialog.isShowing());
		assertTrue(shadowOf(activity.cameraController.camera).isPreviewing());
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void hdShotNeedsFreeSpace() {
		CameraActivity activity = hdCamera();
		Device.setFreeSpace(1);
		// With one block free the space check refuses the shot; 800×600×9 = 4,320,000 bytes, shown
		// in the message as 4 MB.
		shootHd(activity);
		// 800x600 camera pictures need nine bytes a pixel
		assertEquals(activity.getString(R.string.error_SD_not_space) + ": 4 MB " + activity.getString(R.string.error_SD_required),
				ShadowToast.getTextOfLatestToast());
		assertNull(activity.cameraController.savedUri);
		assertFalse(activity.processingDialog.isShowing());
	}

	@Test
	public void freeAppOffersProInsteadOfHd() {
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		activity.hdButton.performClick();
		// StoragePaths.enabled is left false here, so HD stays off and the click opens the
		// SizedDialog instead.
		assertFalse(activity.hdEnabled);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.ralvovex.cameraui.SizedDialog);
	}

	@Test
	public void thumbnailOpensTheLastPhoto() {
		Device.setUp(1);
		CameraActivity activity = Device.startCamera();
		activity.findViewById(R.id.shoot).performClick();
		Device.feed(activity, Device.frame(activity, scene()));
		activity.thumbButton.performClick();
		// The viewer is started for a result; ViewerTest shows that result reporting a delete back
		// to the camera.
		Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(activity.cameraController.savedUri, viewer.getParcelableExtra("uri"));

		// With externalViewer set, the thumbnail hands the uri to any viewer with ACTION_VIEW,
		// started without waiting for a result.
		activity.externalViewer = true;
		activity.thumbButton.performClick();
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(activity.cameraController.savedUri, external.getData());
	}
}
