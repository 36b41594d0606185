/*
 * Tests ImageViewerActivity and FullImageViewerActivity on photos that the camera screen really
 * saved: a screen shot for the plain viewer, an HD shot made with PhotoTest's helpers for the
 * tiled full view. Each viewer is built from the very intent the thumbnail click started, so it
 * gets the same extras as in use. The viewer's result is fed back to the camera with receiveResult
 * to check the thumbnail's reaction to a delete. free() clears StoragePaths.enabled, which
 * hdCamera sets.
 */
package com.ralvovex.cameraillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovex.camera2.FileStore;
import com.ralvovex.storage.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The photo viewer and the full-size viewer, opened on photos that the camera screen saved. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	@After
	public void free() {
		StoragePaths.enabled = false;
	}

	/** Saves a screen shot, then opens the viewer the way the thumbnail does. */
	static ImageViewerActivity viewScreenShot(CameraActivity activity) {
		activity.findViewById(R.id.shoot).performClick();
		Device.feed(activity, Device.frame(activity, PhotoTest.scene()));
		activity.thumbButton.performClick();
		// The intent the thumbnail started for a result is reused as it is to build the viewer.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
	}

	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no modifier state.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void photoShowsWithItsSizeAndTapTogglesTheBars() {
		Device.setUp(1);
		ImageViewerActivity viewer = viewScreenShot(Device.startCamera());
		ImageView image = (ImageView) viewer.findViewById(R.id.imagefull);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The 640x480 shot is displayed at 800x600, the same 4:3 ratio.
		assertEquals("scaled to the screen", 800, shown.getWidth());
		assertEquals(600, shown.getHeight());
		// 640 × 480 = 307,200 pixels, shown rounded as 0.3 Mpx.
		assertEquals("640x480\n(0.3 Mpx)", ((TextView) viewer.findViewById(R.id.resolution)).getText().toString());
		assertEquals("a screen shot has no raw file for the full view", View.INVISIBLE, viewer.findViewById(R.id.layout1_3).getVisibility());

		// A tap on the image hides both bars and the next one shows them again.
		image.performClick();
		assertEquals(View.INVISIBLE, viewer.layout1.getVisibility());
		assertEquals(View.INVISIBLE, viewer.layout2.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, viewer.layout1.getVisibility());
		assertEquals(View.VISIBLE, viewer.layout2.getVisibility());
	}

	@Test
	public void closeAndShare() {
		Device.setUp(1);
		ImageViewerActivity viewer = viewScreenShot(Device.startCamera());
		viewer.findViewById(R.id.layout2_3).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is the viewer's own uri, sent as image/jpeg.
		assertEquals(viewer.imageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		viewer.findViewById(R.id.layout2_1).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void deleteAsksFirstThenRemovesFileAndRowAndTheThumbnail() {
		Device.setUp(1);
		CameraActivity camera = Device.startCamera();
		ImageViewerActivity viewer = viewScreenShot(camera);
		String path = viewer.imagePath;

		viewer.findViewById(R.id.layout2_2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button must leave the file in place and the viewer open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertTrue("cancel deletes nothing", new File(path).exists());
		assertFalse(viewer.isFinishing());

		viewer.findViewById(R.id.layout2_2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertFalse(new File(path).exists());
		// Once the media row is removed, the uri no longer resolves to a path.
		assertNull("the media row is gone", FileStore.resolvePath(viewer, viewer.imageUri));
		assertTrue(viewer.isFinishing());
		Intent result = shadowOf(viewer).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertTrue(result.getBooleanExtra("delete", false));

		// Handing the viewer's result to the camera should hide its thumbnail, since the photo it
		// showed is gone.
		shadowOf(camera).receiveResult(new Intent(camera, ImageViewerActivity.class), Activity.RESULT_OK, result);
		assertEquals(View.INVISIBLE, camera.thumbButton.getVisibility());
	}

	@Test
	@Config(shadows = PhotoTest.PictureCamera.class)
	public void fullViewPansTheRawPictureInTiles() throws Exception {
		CameraActivity camera = PhotoTest.hdCamera();
		PhotoTest.shootHd(camera);
		// The HD save must finish before the thumbnail can open the photo.
		PhotoTest.waitFor(() -> camera.thumbButton.getVisibility() == View.VISIBLE);
		camera.thumbButton.performClick();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
				shadowOf(camera).getNextStartedActivityForResult().intent).setup().get();
		View fullView = viewer.findViewById(R.id.layout1_3);
		assertEquals("raw file and a picture larger than the screen", View.VISIBLE, fullView.getVisibility());
		fullView.performClick();

		ActivityController<FullImageViewerActivity> controller = Robolectric.buildActivity(FullImageViewerActivity.class,
				shadowOf(viewer).getNextStartedActivity()).setup();
		FullImageViewerActivity full = controller.get();
		int left = full.view.tiles[4].getPixel(700, 100);
		assertTrue("the picture's left is red: " + Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
		// Tile 1 lies beside the picture's left edge, where only black is drawn.
		assertEquals("left of the picture is black", Color.BLACK, full.view.tiles[1].getPixel(400, 100));
		assertNotNull(full.view.minimap);

		full.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 750, 200));
		assertTrue("the minimap shows while dragging", full.view.showMinimap);
		full.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200));
		// A drag from x 750 to x 50 gives an offset of 50 − 750 = −700.
		assertEquals(-700, full.view.offsetX);
		full.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 200));
		assertFalse(full.view.showMinimap);
		// On release the drag is folded into scrollX with the opposite sign, 700.
		assertEquals(700, full.view.scrollX);
		// After the scroll, tile 4 is drawn again 700 pixels further right, so a point that was
		// red now falls in the blue half.
		int right = full.view.tiles[4].getPixel(150, 100);
		assertTrue("the tiles are drawn again further right: " + Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);

		// Deleting the file and then pausing and resuming should close the full view.
		new File(viewer.imagePath).delete();
		controller.pause().resume();
		assertTrue("a removed picture closes the viewer", full.isFinishing());
	}
}
