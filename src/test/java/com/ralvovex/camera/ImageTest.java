/*
 * Each test gets a fresh one-camera CameraActivity from setUp and drives its CameraPreview
 * directly. Picture helpers build repeatable 640 by 480 bitmaps, Device.frame turns them into
 * frames, and render selects the indices, feeds one frame and returns a copy of preview.pixels
 * after checking that the shown bitmap agrees. Assertions mostly compare renders of one frame
 * against the plain render with no filter or effect. They use the r, g, b, luma and tolerance
 * helpers because frame conversion, JPEG and RGB 565 do not keep colours exactly.
 */
package com.ralvovex.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.ralvovex.algorithm.Image;
import com.ralvovex.camera2.FileStore;
import com.ralvovex.cameraillusion.CameraActivity;
import com.ralvovex.cameraillusion.Device;
import com.ralvovex.cameraillusion.R;
import com.ralvovex.effects.Effect;
import com.ralvovex.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The picture processing as the camera screen and the HD save run it: frames made here go through
 * CameraPreview.onPreviewFrame with a filter and an effect selected by index, pictures through
 * JpegSaveTask, and RAW files through GetArray as the full-size viewer reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

	/**
	 * Preview size and pixel count, 640 × 480 = 307200; at() and every loop rely on setUp having
	 * confirmed this size, and BLACK also serves as the opaque alpha when colours are built.
	 */
	private static final int W = 640, H = 480, N = W * H, BLACK = 0xff000000;
	/**
	 * Opaque scene colours: a background with all channels at 128; red, green and blue blocks with
	 * 200 in their own channel and 30 in the others; and a light gray with all channels at 200.
	 */
	private static final int BG = 0xff808080, RED = 0xffc81e1e, GREEN = 0xff1ec81e, BLUE = 0xff1e1ec8, LIGHT = 0xffc8c8c8;
	// free app positions in CameraPreview's vectors
	private static final int NONE = 0, MONO = 1, NEGATIVE = 3, SEPIA = 4, AQUA = 5, OLD = 6, PENCIL = 7, CHALK = 8,
			LOMO = 9, THERMAL = 10, ASCII = 11, COMIC = 12, XRAY = 13, OIL = 14, BW = 15, RED_CH = 16, GREEN_CH = 17, BLUE_CH = 18;
	/**
	 * Positions in CameraPreview's effects vector, set as effectIndex; index 0 (NONE) is used as
	 * no effect.
	 */
	private static final int BLUR = 1, THIN = 2, FAT = 3, HOR_MIRROR = 6, VER_MIRROR = 7, PIXELATION = 8, TWIRL = 13;

	private CameraActivity activity;
	private CameraPreview preview;

	@Before
	public void setUp() {
		Device.setUp(1);
		activity = Device.startCamera();
		preview = (CameraPreview) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
		assertEquals("preview width", W, preview.previewWidth);
		assertEquals("preview height", H, preview.previewHeight);
	}

	@Test
	public void colourFiltersRecolourTheConvertedFrame() {
		byte[] frame = Device.frame(activity, scene(0));
		int[] plain = render(NONE, NONE, frame), mono = render(MONO, NONE, frame), neg = render(NEGATIVE, NONE, frame);
		int[] invert = new int[N];
		for (int i = 0; i < N; i++) {
			if (r(mono[i]) != g(mono[i]) || g(mono[i]) != b(mono[i]))
				fail("mono pixel " + i + " is not gray: " + hex(mono[i]));
			// Expected negative: the RGB bits of plain inverted with the alpha forced opaque, e.g.
			// RED 0xffc81e1e gives 0xff37e1e1.
			invert[i] = BLACK | (~plain[i] & 0xffffff);
		}
		int[][] blocks = { { 96, 96, RED }, { 544, 96, BLUE }, { 320, 240, GREEN }, { 128, 400, LIGHT }, { 320, 20, BG } };
		for (int[] k : blocks)
			assertNear("plain conversion at " + k[0] + "," + k[1], k[2], plain[at(k[0], k[1])]);
		// Mono red must be within 3 of the luma of the converted red block, about 81 for an exact
		// 200, 30, 30.
		assertTrue("mono follows the luma of a red block", Math.abs(r(mono[at(96, 96)]) - luma(plain[at(96, 96)])) <= 3);
		assertArrayEquals("negative inverts the plain conversion", invert, neg);
		// RED_CH, GREEN_CH and BLUE_CH are consecutive, so RED_CH + k picks each; every pixel must
		// equal plain with the other two channels zeroed and the alpha kept.
		int[] keep = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int k = 0; k < 3; k++) {
			int[] channel = render(RED_CH + k, NONE, frame);
			for (int i = 0; i < N; i++)
				if (channel[i] != (plain[i] & keep[k]))
					fail("channel filter " + (RED_CH + k) + " at " + i + ": " + hex(channel[i]) + " from " + hex(plain[i]));
		}

		int[] sepia = render(SEPIA, NONE, frame), aqua = render(AQUA, NONE, frame);
		for (int p : new int[] { at(320, 20), at(128, 400) }) { // mid gray background, light gray block
			// At both sample points each tint must keep the luma within 2 of plain. Sepia also
			// needs red at least 25 above blue, and aqua needs green and blue each at least 60
			// above red.
			assertTrue("sepia keeps the luma at " + p, Math.abs(luma(sepia[p]) - luma(plain[p])) <= 2);
			assertTrue("aqua keeps the luma at " + p, Math.abs(luma(aqua[p]) - luma(plain[p])) <= 2);
			assertTrue("sepia tints gray brown: " + hex(sepia[p]), r(sepia[p]) - b(sepia[p]) >= 25);
			assertTrue("aqua tints gray blue-green: " + hex(aqua[p]), g(aqua[p]) - r(aqua[p]) >= 60 && b(aqua[p]) - r(aqua[p]) >= 60);
		}

		Effect bw = (Effect) preview.filters.elementAt(BW);
		bw.values[0] = 30;
		int[] low = render(BW, NONE, frame);
		bw.values[0] = 60;
		int[] high = render(BW, NONE, frame);
		for (int i = 0; i < N; i++)
			if ((low[i] != BLACK && low[i] != 0xffffffff) || (high[i] != BLACK && high[i] != 0xffffffff))
				fail("bw pixel " + i + " is neither black nor white: " + hex(low[i]) + " " + hex(high[i]));
		// With setting 30 the light block and the mid gray background (luma about 128) go white,
		// and the dark blue block (0.299·30 + 0.587·30 + 0.114·200 ≈ 49) goes black. At 60 the mid
		// gray turns black while the light block stays white.
		assertEquals("bw 30: light block white", 0xffffffff, low[at(128, 400)]);
		assertEquals("bw 30: mid gray white", 0xffffffff, low[at(320, 20)]);
		assertEquals("bw 30: dark blue block black", BLACK, low[at(544, 96)]);
		assertEquals("bw 60: light block still white", 0xffffffff, high[at(128, 400)]);
		assertEquals("bw 60: mid gray now black", BLACK, high[at(320, 20)]);
	}

	@Test
	public void drawingFiltersRedrawThePicture() {
		byte[] noisy = Device.frame(activity, scene(30));
		int[] plain = render(NONE, NONE, noisy);
		int[] kinds = { OLD, PENCIL, CHALK, COMIC, THERMAL, XRAY, OIL, LOMO };
		List<int[]> outs = new ArrayList<>();
		for (int k : kinds) {
			int[] out = render(k, NONE, noisy);
			int changed = 0;
			for (int i = 0; i < N; i++)
				if (out[i] != plain[i])
					changed++;
			// Each of the eight filters must change more than 153600 of the 307200 pixels and
			// differ from every filter already tested, so no two of them give the same picture.
			assertTrue("filter " + k + " changes most pixels, changed " + changed, changed > N / 2);
			for (int j = 0; j < outs.size(); j++)
				assertFalse("filter " + k + " differs from filter " + kinds[j], Arrays.equals(out, outs.get(j)));
			outs.add(out);
		}

		// A hard vertical edge at x = 320 between grays of 40 and 220. Pencil must draw it dark on
		// light paper and chalk light on a dark board, checked on both sides of the edge and at x
		// = 100.
		byte[] edge = Device.frame(activity, edge(0xff282828, 0xffdcdcdc));
		int[] pencil = render(PENCIL, NONE, edge), chalk = render(CHALK, NONE, edge);
		int paper = at(100, 240);
		for (int line : new int[] { at(319, 240), at(320, 240) }) {
			assertTrue("pencil line dark: " + hex(pencil[line]), luma(pencil[line]) < 60);
			assertTrue("chalk line light: " + hex(chalk[line]), luma(chalk[line]) > 200);
		}
		assertTrue("pencil paper light: " + hex(pencil[paper]), luma(pencil[paper]) > 230);
		assertTrue("chalk board dark: " + hex(chalk[paper]), luma(chalk[paper]) < 60);
	}

	@Test
	public void asciiArtWritesTextWhereThePictureIsBright() {
		int[] out = render(ASCII, NONE, Device.frame(activity, edge(BLACK, 0xffffffff)));
		char[][] grid = preview.asciiArt;
		assertNotNull("ascii grid", grid);
		// One grid cell covers 8 by 12 pixels: 480 / 12 = 40 rows and 640 / 8 = 80 columns.
		assertEquals("rows of 12 pixels", H / 12, grid.length);
		assertEquals("columns of 8 pixels", W / 8, grid[0].length);
		for (char[] row : grid)
			for (int c = 0; c < row.length; c++) {
				// Columns 0 to 38 lie in the black half and must hold a space or a dot, and
				// columns 41 to 79 must hold #, % or @. Columns 39 and 40, beside the edge at x =
				// 320, are not checked.
				if (c < row.length / 2 - 1 && " .".indexOf(row[c]) < 0)
					fail("dark cell " + c + " is '" + row[c] + "'");
				if (c > row.length / 2 && "#%@".indexOf(row[c]) < 0)
					fail("bright cell " + c + " is '" + row[c] + "'");
			}
		int[] lit = new int[2], black = new int[2]; // left and right half
		for (int i = 0; i < N; i++) {
			if (r(out[i]) != g(out[i]) || g(out[i]) != b(out[i]))
				fail("text pixel " + i + " is not gray: " + hex(out[i]));
			int half = i % W < W / 2 ? 0 : 1;
			if (r(out[i]) > 128)
				lit[half]++;
			else if (out[i] == BLACK)
				black[half]++;
		}
		// Both counts must pass N / 20 = 15360, and the dark half must have under a quarter of the
		// bright half's lit pixels.
		assertTrue("glyphs drawn on the bright half: " + lit[1], lit[1] > N / 20);
		assertTrue("black between the glyphs: " + black[1], black[1] > N / 20);
		assertTrue("few lit pixels on the dark half: " + lit[0] + " vs " + lit[1], lit[0] * 4 < lit[1]);
	}

	@Test
	public void mirrorsAndPixelationRearrangeThePixels() {
		byte[] noisy = Device.frame(activity, scene(30));
		// Each row of the horizontal mirror must read the same from both ends and keep plain in
		// its left half. Each column of the vertical mirror must do the same, keeping plain in its
		// top half.
		int[] plain = render(NONE, NONE, noisy), hor = render(NONE, HOR_MIRROR, noisy), ver = render(NONE, VER_MIRROR, noisy);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				if (hor[at(x, y)] != hor[at(W - 1 - x, y)] || (x < W / 2 && hor[at(x, y)] != plain[at(x, y)]))
					fail("horizontal mirror breaks at " + x + "," + y);
				if (ver[at(x, y)] != ver[at(x, H - 1 - y)] || (y < H / 2 && ver[at(x, y)] != plain[at(x, y)]))
					fail("vertical mirror breaks at " + x + "," + y);
			}

		int[] px = render(NONE, PIXELATION, noisy);
		assertFalse("pixelation changes a noisy frame", Arrays.equals(px, plain));
		// Rounding x and y down to multiples of 4 gives the block's top-left pixel; e.g. pixel
		// 102, 103 must equal pixel 100, 100.
		for (int i = 0; i < N; i++)
			if (px[i] != px[at(i % W / 4 * 4, i / W / 4 * 4)])
				fail("pixel " + i + " differs from its 4x4 block");
		// Per-channel mean of the 16 plain pixels in the block at 100, 100, using integer
		// division; the pixelated block must match it within 1 per channel.
		int sr = 0, sg = 0, sb = 0;
		for (int i = 0; i < 16; i++) {
			int c = plain[at(100 + i % 4, 100 + i / 4)];
			sr += r(c);
			sg += g(c);
			sb += b(c);
		}
		int mean = BLACK | sr / 16 << 16 | sg / 16 << 8 | sb / 16;
		assertTrue("block colour " + hex(px[at(100, 100)]) + " is the mean " + hex(mean), near(px[at(100, 100)], mean, 1));
	}

	@Test
	public void resizeAndWarpEffectsMoveThePicture() {
		byte[] frame = Device.frame(activity, scene(0));
		int[] plain = render(NONE, NONE, frame), thin = render(NONE, THIN, frame), fat = render(NONE, FAT, frame);
		// The green block spans x = 256 to 383, 128 pixels. greenRun counts the pixels on row 240
		// with green above 150 and red below 100, a test the 128 gray background fails.
		int wide = greenRun(plain);
		assertEquals("green block width in the plain frame", 128, wide);
		assertTrue("thin squeezes the block: " + greenRun(thin), greenRun(thin) < wide - 20);
		assertTrue("fat stretches the block: " + greenRun(fat), greenRun(fat) > wide + 20);
		assertEquals("thin leaves black at the sides", BLACK, thin[at(0, 240)]);
		assertFalse("fat keeps the picture at the sides", fat[at(0, 240)] == BLACK);

		int[] twirl = render(NONE, TWIRL, frame);
		// The centre and the pixel at 5, 5 must stay unchanged, while over 2000 of the 57600
		// pixels in the 240 by 240 square round the centre must move.
		int centre = at(320, 240);
		assertEquals("twirl keeps the centre", plain[centre], twirl[centre]);
		assertEquals("twirl leaves the corner", plain[at(5, 5)], twirl[at(5, 5)]);
		int moved = 0;
		for (int y = 120; y < 360; y++)
			for (int x = 200; x < 440; x++)
				if (twirl[at(x, y)] != plain[at(x, y)])
					moved++;
		assertTrue("twirl turns the block around the centre, moved " + moved, moved > 2000);
		int skew = 0; // the frame is left-right symmetric within the radius; a turn is not
		for (int y = 120; y < 360; y++)
			for (int x = 200; x < 320; x++)
				if (twirl[at(x, y)] != twirl[at(W - 1 - x, y)])
					skew++;
		assertTrue("twirl turns rather than bulges, asymmetric " + skew, skew > 1000);
		((Effect) preview.effects.elementAt(TWIRL)).values[1] = 100;
		// render raises Image.effectChanged only when the effect index changes, and here it stays
		// TWIRL, so the test sets Image.dirty itself after raising the amount to 100.
		Image.dirty = true;
		int[] stronger = render(NONE, TWIRL, frame);
		assertFalse("the amount slider changes the twirl", Arrays.equals(twirl, stronger));
		assertEquals("stronger twirl keeps the centre", plain[centre], stronger[centre]);
	}

	@Test
	public void blurSmoothsAHardEdge() {
		byte[] edge = Device.frame(activity, edge(0xff282828, 0xffdcdcdc));
		int[] plain = render(NONE, NONE, edge), blur = render(NONE, BLUR, edge);
		int dark = luma(plain[at(319, 240)]), light = luma(plain[at(320, 240)]);
		assertTrue("the frame has a hard edge", light - dark > 150);
		// Pixels 317 to 322 must lie more than 10 above the dark side and more than 10 below the
		// light side. From 300 to 340 the luma must never fall, and at x = 100 it must stay within
		// 1 of the dark side.
		for (int x = 317; x <= 322; x++)
			assertTrue("blur mixes the sides at " + x + ": " + luma(blur[at(x, 240)]),
					luma(blur[at(x, 240)]) > dark + 10 && luma(blur[at(x, 240)]) < light - 10);
		for (int x = 300; x < 340; x++)
			assertTrue("blur ramps up across the edge at " + x, luma(blur[at(x + 1, 240)]) >= luma(blur[at(x, 240)]));
		assertTrue("blur leaves flat areas", Math.abs(luma(blur[at(100, 240)]) - dark) <= 1);
	}

	@Test
	public void frontCameraFlipsTheFrame() {
		byte[] noisy = Device.frame(activity, scene(30));
		int[] plain = render(NONE, NONE, noisy);
		preview.profiles.getSelectedConfig().mirrorRotation = true;
		int[] front = render(NONE, NONE, noisy);
		int[] flipped = new int[N];
		// Expected: pixel x of each row taken from x = 639 - x of plain, e.g. index 0 from index
		// 639.
		for (int i = 0; i < N; i++)
			flipped[i] = plain[at(W - 1 - i % W, i / W)];
		assertArrayEquals("front camera frame flipped left to right", flipped, front);
	}

	@Test
	public void hdPictureIsFilteredMirroredAndRotated() throws Exception {
		FileStore.makeDirectory(FileStore.getRootPath() + StoragePaths.cacheDir);
		// A 160 by 120 yellow picture with a red block at x 10 to 49, y 40 to 79, compressed to
		// JPEG at quality 95.
		int[] pic = new int[160 * 120];
		Arrays.fill(pic, 0xffe6e63c); // yellow
		for (int y = 40; y < 80; y++)
			Arrays.fill(pic, y * 160 + 10, y * 160 + 50, RED);
		Bitmap bm = Bitmap.createBitmap(pic, 160, 120, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);

		// After negative and then horizontal mirror, the inverted red 37e1e1 at 30, 60 also
		// appears at 159 - 30 = 129, 60, and yellow e6e63c inverts to 1919c3 on the left half.
		preview.filterIndex = NEGATIVE;
		preview.effectIndex = HOR_MIRROR;
		Bitmap saved = takeHd(jpeg.toByteArray());
		assertEquals("saved width", 160, saved.getWidth());
		assertEquals("saved height", 120, saved.getHeight());
		assertNear("inverted red block", 0xff37e1e1, saved.getPixel(30, 60));
		assertNear("inverted red block mirrored to the right", 0xff37e1e1, saved.getPixel(129, 60));
		assertNear("inverted yellow on the left", 0xff1919c3, saved.getPixel(70, 20));

		preview.filterIndex = NONE;
		preview.effectIndex = NONE;
		// A 90 degree turn makes the size 120 by 160 and moves x, y to 119 - y, x. The red pixel
		// at 30, 60 lands at 59, 30, and the yellow pixel at 130, 60 lands at 59, 130.
		preview.jpegRotation = 90;
		Bitmap turned = takeHd(jpeg.toByteArray());
		assertEquals("rotated width", 120, turned.getWidth());
		assertEquals("rotated height", 160, turned.getHeight());
		assertNear("left block turned to the top", RED, turned.getPixel(59, 30));
		assertNear("yellow below it", 0xffe6e63c, turned.getPixel(59, 130));
	}

	@Test
	public void getArrayBlacksOutTheWindowOutsideThePicture() throws Exception {
		// An 8 by 6 RAW picture with 3 bytes per pixel. picture() gives red 10 + 30x and green 10
		// + 40y, at most 220 and 210, so every channel fits in a byte.
		int iw = 8, ih = 6;
		File file = new File(activity.getCacheDir(), "picture.raw"); // R, G, B bytes, row by row
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < iw * ih; i++) {
				int c = picture(i % iw, i / iw);
				out.write(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
			}
		}
		// x, y, width, height of windows: over the top-left corner, over the bottom-right corner,
		// wider than the picture, and wholly right, below and above-left of it
		int[][] windows = { { -2, -1, 4, 3 }, { 6, 4, 4, 4 }, { -1, 2, 10, 2 }, { 8, 0, 3, 2 }, { 0, 6, 4, 2 }, { -5, -3, 4, 3 } };
		for (int[] v : windows) {
			int[] pixels = new int[v[2] * v[3]];
			// The fill value's alpha is not ff, so any pixel GetArray leaves unwritten fails
			// against both picture() and BLACK.
			Arrays.fill(pixels, 0x12345678);
			Image.GetArray(file.getPath(), pixels, new byte[iw * 3], iw, ih, v[0], v[1], v[2], v[3]);
			for (int j = 0; j < v[3]; j++)
				for (int i = 0; i < v[2]; i++) {
					int x = v[0] + i, y = v[1] + j;
					// Inside the picture the expected pixel is picture(x, y), and outside it is
					// opaque black. For window -2, -1, 4, 3, picture(0, 0) sits at offset 1·4 + 2
					// = 6.
					int expected = x >= 0 && x < iw && y >= 0 && y < ih ? picture(x, y) : BLACK;
					assertEquals("window " + Arrays.toString(v) + " at picture " + x + "," + y, hex(expected), hex(pixels[j * v[2] + i]));
				}
		}
	}

	/** Selects the filter and effect as the selection dialog does, feeds the frame, returns pixels. */
	private int[] render(int filter, int effect, byte[] frame) {
		// The filter index is set every time. Image.effectChanged is raised only when the effect
		// index differs from the current one, so repeated renders with the same effect leave the
		// flag alone.
		preview.filterIndex = filter;
		if (preview.effectIndex != effect) {
			preview.effectIndex = effect;
			Image.effectChanged = true;
		}
		Device.feed(activity, frame);
		assertFalse("the frame failed (message 17 finishes the screen)", activity.isFinishing());
		int[] shown = new int[N];
		CameraPreview.outputBitmap.getPixels(shown, 0, W, 0, 0, W, H);
		// Samples one pixel in 997, 309 of the 307200, with a tolerance of 8 per channel, which
		// covers the low bits RGB 565 drops.
		for (int i = 0; i < N; i += 997) // the overlay shows outputBitmap, RGB_565
			if (!near(shown[i], preview.pixels[i], 8))
				fail("shown pixel " + i + " " + hex(shown[i]) + " is not the processed " + hex(preview.pixels[i]));
		return preview.pixels.clone();
	}

	/** Runs the HD save on the picture as the camera hands it over, and decodes the saved file. */
	private Bitmap takeHd(byte[] jpeg) {
		// Runs the save task on this thread, then idles before preview.savedUri is resolved to a
		// file path.
		new JpegSaveTask(new PictureTakenHandler(preview), jpeg).run();
		Device.idle();
		String path = FileStore.resolvePath(activity, preview.savedUri);
		assertNotNull("saved picture registered", path);
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertNotNull("saved picture decodes", saved);
		return saved;
	}

	/** Mid gray with red, blue, centred green and light gray blocks, plus noise of +-amount. */
	private static Bitmap scene(int noise) {
		int[] p = new int[N];
		Arrays.fill(p, BG);
		block(p, 32, 32, 160, 160, RED);
		block(p, 480, 32, 608, 160, BLUE);
		block(p, 256, 176, 384, 304, GREEN);
		block(p, 32, 352, 224, 448, LIGHT);
		// A fixed seed gives the same noise on every run. Each pixel draws d from -noise to noise,
		// adds it to red, subtracts it from green and adds half to blue, clamped to 0..255; noise
		// 30 draws d as nextInt(61) - 30, and noise 0 skips the loop.
		Random rnd = new Random(7);
		for (int i = 0; noise > 0 && i < N; i++) {
			int d = rnd.nextInt(2 * noise + 1) - noise;
			p[i] = BLACK | clamp(r(p[i]) + d) << 16 | clamp(g(p[i]) - d) << 8 | clamp(b(p[i]) + d / 2);
		}
		return Bitmap.createBitmap(p, W, H, Bitmap.Config.ARGB_8888);
	}

	/** Left half one colour, right half another. */
	private static Bitmap edge(int left, int right) {
		int[] p = new int[N];
		Arrays.fill(p, left);
		block(p, W / 2, 0, W, H, right);
		return Bitmap.createBitmap(p, W, H, Bitmap.Config.ARGB_8888);
	}

	private static void block(int[] p, int x0, int y0, int x1, int y1, int c) {
		for (int y = y0; y < y1; y++)
			Arrays.fill(p, y * W + x0, y * W + x1, c);
	}

	/** Width of the green run through the middle row. */
	private static int greenRun(int[] p) {
		int n = 0;
		for (int x = 0; x < W; x++)
			if (g(p[at(x, 240)]) > 150 && r(p[at(x, 240)]) < 100)
				n++;
		return n;
	}

	private static int picture(int x, int y) {
		// e.g. picture(7, 5) is 0xffdcd24d.
		return BLACK | (10 + 30 * x) << 16 | (10 + 40 * y) << 8 | 77;
	}

	/** JPEG and the 565 display keep colours only within tol per channel. */
	private static boolean near(int a, int b, int tol) {
		return Math.abs(r(a) - r(b)) <= tol && Math.abs(g(a) - g(b)) <= tol && Math.abs(b(a) - b(b)) <= tol;
	}

	private static void assertNear(String what, int expected, int actual) {
		assertTrue(what + ": expected " + hex(expected) + " got " + hex(actual), near(expected, actual, 40));
	}

	private static int at(int x, int y) { return y * W + x; }
	private static int r(int c) { return (c >> 16) & 255; }
	private static int g(int c) { return (c >> 8) & 255; }
	private static int b(int c) { return c & 255; }
	private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }
	private static String hex(int c) { return String.format("%08x", c); }

	private static int luma(int c) {
		// Weighted luma rounded to an integer; the weights sum to 1, so a gray of 128 gives 128.
		return Math.round(0.299f * r(c) + 0.587f * g(c) + 0.114f * b(c));
	}
}
