package com.ralvovex.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Random;

/**
 * Filters and effects for the preview and for HD photos.
 * The preview path turns NV21 frames into ARGB ints and works on them in place. The photo path
 * reads and writes RAW files (R,G,B bytes, row by row, no header). Both paths run the same private
 * kernels on ARGB ints, and every size measured in pixels is scaled to the picture width, so a
 * photo looks like its preview.
 */
public final class Image {

	private Image() {
	}

	/** Warp map: for each destination index, the source index, or -1 for black. */
	public static int[] cache;
	/** Set when an effect slider moved; the warp map is rebuilt on the next frame. */
	public static boolean dirty;
	/** Set when another effect is chosen; the warp map is rebuilt on the next frame. */
	public static boolean effectChanged;
	/** Asks CameraPreview to zero buffer, and effectResize to rebuild its map. */
	public static boolean clearBuffer;
	/** Scratch of w*h ints for blur, sharp and glow, owned by CameraPreview. */
	public static int[] buffer;

	private static final int BLACK = 0xff000000;
	private static final char[] RAMP = " .:-=+*#%@".toCharArray();
	private static final int[] HEAT = heatPalette();

	// Filter kinds for the shared dispatcher.
	private static final int F_NONE = 0, F_CUSTOM = 1, F_MONO = 2, F_NEGATIVE = 3, F_UV = 4,
			F_OLD = 5, F_PENCIL = 6, F_LOMO = 7, F_THERMAL = 8, F_XRAY = 9, F_OIL = 10, F_BW = 11,
			F_CROP = 12;

	// Warp kinds, remembered with their parameters so a change of effect or slider rebuilds the map.
	private static final int W_RESIZE = 1, W_FISHEYE = 2, W_PINCH = 3, W_TWIRL = 4, W_TUNNEL = 5,
			W_GLASS = 6, W_WAVES = 7;
	private static int mapKind, mapW, mapH, mapA, mapB, mapC;

	/** Preview-sized scratch for warps, oil and pencil; the photo path allocates its own. */
	private static int[] work;

	// ---------------------------------------------------------------------------------------------
	// Pixel helpers

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static int pct(int v) {
		return v < 0 ? 0 : (v > 100 ? 100 : v);
	}

	private static int rgb(int r, int g, int b) {
		return BLACK | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	/** BT.601 luma of an ARGB pixel, 0..255; gray pixels give their own value. */
	private static int luma(int c) {
		return (77 * ((c >> 16) & 255) + 150 * ((c >> 8) & 255) + 29 * (c & 255)) >> 8;
	}

	/** Red, green and blue offsets that BT.601 adds to the luma for chroma (u, v) around 0. */
	private static int[] chromaOffsets(float u, float v) {
		return new int[] { Math.round(1.402f * v), Math.round(-0.344136f * u - 0.714136f * v),
				Math.round(1.772f * u) };
	}

	private static int[] scratch(int n) {
		if (work == null || work.length < n)
			work = new int[n];
		return work;
	}

	private static int[] need(int[] a, int n) {
		return a != null && a.length >= n ? a : new int[n];
	}

	/** NV21 to ARGB with full-range BT.601; chroma missing from a short frame counts as neutral. */
	private static void nv21ToRgb(int[] p, byte[] data, int w, int h) {
		int n = w * h, len = data.length;
		for (int y = 0; y < h; y++) {
			int row = y * w, crow = n + (y >> 1) * w;
			for (int x = 0; x < w; x++) {
				int i = row + x;
				int yy = i < len ? data[i] & 255 : 0;
				int ci = crow + (x & ~1);
				int v = ci < len ? (data[ci] & 255) - 128 : 0;
				int u = ci + 1 < len ? (data[ci + 1] & 255) - 128 : 0;
				p[i] = rgb(yy + ((1436 * v) >> 10), yy - ((352 * u + 731 * v) >> 10), yy + ((1815 * u) >> 10));
			}
		}
	}

	/** Per-index squared distance from the centre of n, 0 at the centre and 128 at the ends. */
	private static int[] distance2(int n) {
		int[] d = new int[n];
		float c = (n - 1) * 0.5f;
		for (int i = 0; i < n; i++) {
			float t = c > 0 ? (i - c) / c : 0;
			d[i] = Math.round(t * t * 128);
		}
		return d;
	}

	/** 256 colours: dark blue, blue, green, yellow, red, white. */
	private static int[] heatPalette() {
		int[][] stops = { { 0, 0, 48 }, { 0, 0, 255 }, { 0, 255, 0 }, { 255, 255, 0 }, { 255, 0, 0 },
				{ 255, 255, 255 } };
		int[] pal = new int[256];
		for (int i = 0; i < 256; i++) {
			float t = i * (stops.length - 1) / 255f;
			int k = Math.min((int) t, stops.length - 2);
			float f = t - k;
			int[] a = stops[k], b = stops[k + 1];
			pal[i] = rgb(Math.round(a[0] + (b[0] - a[0]) * f), Math.round(a[1] + (b[1] - a[1]) * f),
					Math.round(a[2] + (b[2] - a[2]) * f));
		}
		return pal;
	}

	// ---------------------------------------------------------------------------------------------
	// Filter kernels, shared by the YUV and RAW paths. All work in place on ARGB ints.

	private static void filter(int kind, int[] p, int w, int h, int[] tmp, int a, int b, int c) {
		int n = w * h;
		switch (kind) {
		case F_CUSTOM: custom(p, n, a, b, c); break;
		case F_MONO: mono(p, n); break;
		case F_NEGATIVE: negative(p, n); break;
		case F_UV: colorUV(p, n, a, b, c != 0); break;
		case F_OLD: oldPhoto(p, w, h); break;
		case F_PENCIL: pencil(p, w, h, a, tmp); break;
		case F_LOMO: lomo(p, w, h); break;
		case F_THERMAL: thermal(p, n); break;
		case F_XRAY: xray(p, n); break;
		case F_OIL: oil(p, w, h, tmp); break;
		case F_BW: bw(p, n, a); break;
		case F_CROP: colorCrop(p, n, a); break;
		default: break;
		}
	}

	/** Saturation, then contrast around mid-gray and brightness; 50 leaves each unchanged. */
	private static void custom(int[] p, int n, int contrast, int saturation, int brightness) {
		int ks = Math.round(pct(saturation) * 256 / 50f);
		double kc = Math.pow(2, (pct(contrast) - 50) / 35.0);
		int off = Math.round((pct(brightness) - 50) * 2.56f);
		int[] lut = new int[256];
		for (int i = 0; i < 256; i++)
			lut[i] = clamp((int) Math.round((i - 128) * kc) + 128 + off);
		for (int i = 0; i < n; i++) {
			int c = p[i], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255, y = luma(c);
			r = clamp(y + (((r - y) * ks) >> 8));
			g = clamp(y + (((g - y) * ks) >> 8));
			b = clamp(y + (((b - y) * ks) >> 8));
			p[i] = BLACK | (lut[r] << 16) | (lut[g] << 8) | lut[b];
		}
	}

	private static void mono(int[] p, int n) {
		for (int i = 0; i < n; i++) {
			int y = luma(p[i]);
			p[i] = BLACK | (y << 16) | (y << 8) | y;
		}
	}

	private static void negative(int[] p, int n) {
		for (int i = 0; i < n; i++)
			p[i] = BLACK | (~p[i] & 0xffffff);
	}

	/**
	 * Keeps the luma and replaces the chroma: fixed offsets (u, v) from neutral, or from the sliders
	 * hue u (0..100 as 0..360 degrees) and saturation v (0..100, 0 is gray).
	 */
	private static void colorUV(int[] p, int n, int u, int v, boolean fromSliders) {
		float cu = u, cv = v;
		if (fromSliders) {
			double angle = pct(u) * 2 * Math.PI / 100, mag = pct(v) * 1.1;
			cu = (float) (mag * Math.cos(angle));
			cv = (float) (mag * Math.sin(angle));
		}
		int[] d = chromaOffsets(cu, cv);
		for (int i = 0; i < n; i++) {
			int y = luma(p[i]);
			p[i] = rgb(y + d[0], y + d[1], y + d[2]);
		}
	}

	/** Sepia toned luma, lifted blacks and lowered contrast, darker towards the corners. */
	private static void oldPhoto(int[] p, int w, int h) {
		int[] d = chromaOffsets(-8, 21), dx = distance2(w), dy = distance2(h);
		for (int y = 0; y < h; y++) {
			int row = y * w;
			for (int x = 0; x < w; x++) {
				int f = 256 - ((150 * (dx[x] + dy[y])) >> 8);
				int l = 36 + ((luma(p[row + x]) * 176) >> 8);
				p[row + x] = rgb(((l + d[0]) * f) >> 8, ((l + d[1]) * f) >> 8, ((l + d[2]) * f) >> 8);
			}
		}
	}

	/** Stronger saturation and contrast with a dark vignette. */
	private static void lomo(int[] p, int w, int h) {
		int[] lut = new int[256], dx = distance2(w), dy = distance2(h);
		for (int i = 0; i < 256; i++)
			lut[i] = clamp(Math.round((i - 128) * 1.4f) + 128);
		for (int y = 0; y < h; y++) {
			int row = y * w;
			for (int x = 0; x < w; x++) {
				int c = p[row + x], l = luma(c), f = 256 - ((200 * (dx[x] + dy[y])) >> 8);
				int r = lut[clamp(l + ((((c >> 16) & 255) - l) * 400 >> 8))];
				int g = lut[clamp(l + ((((c >> 8) & 255) - l) * 400 >> 8))];
				int b = lut[clamp(l + (((c & 255) - l) * 400 >> 8))];
				p[row + x] = rgb((r * f) >> 8, (g * f) >> 8, (b * f) >> 8);
			}
		}
	}

	private static void thermal(int[] p, int n) {
		for (int i = 0; i < n; i++)
			p[i] = HEAT[luma(p[i])];
	}

	/** Inverted luma with a cold blue tint. */
	private static void xray(int[] p, int n) {
		for (int i = 0; i < n; i++) {
			int v = 255 - luma(p[i]);
			p[i] = rgb((v * 3) >> 2, 8 + ((v * 7) >> 3), 30 + ((v * 225) >> 8));
		}
	}

	private static void bw(int[] p, int n, int threshold) {
		int t = pct(threshold) * 255 / 100;
		for (int i = 0; i < n; i++)
			p[i] = luma(p[i]) >= t ? 0xffffffff : BLACK;
	}

	private static void colorCrop(int[] p, int n, int mask) {
		int m = BLACK | (mask & 0xffffff);
		for (int i = 0; i < n; i++)
			p[i] &= m;
	}

	/** Edge sampling distance: one pixel on a 480 wide frame, more on wider pictures. */
	private static int edgeStep(int w) {
		return Math.max(1, Math.round(w / 480f));
	}

	/**
	 * Sobel on the luma with taps edgeStep apart. Mode 1 pencil: dark lines on white. Mode 2 chalk:
	 * light lines on a dark board. Mode 3 emboss: mid-gray relief. Mode 4 comic: posterized colours
	 * with black outlines.
	 */
	private static void pencil(int[] p, int w, int h, int mode, int[] tmp) {
		int n = w * h, d = edgeStep(w);
		int[] l = need(tmp, n);
		for (int i = 0; i < n; i++)
			l[i] = luma(p[i]);
		for (int y = 0; y < h; y++) {
			int ym = Math.max(y - d, 0) * w, yc = y * w, yp = Math.min(y + d, h - 1) * w;
			for (int x = 0; x < w; x++) {
				int xm = Math.max(x - d, 0), xp = Math.min(x + d, w - 1);
				int gx = l[ym + xp] + 2 * l[yc + xp] + l[yp + xp] - l[ym + xm] - 2 * l[yc + xm] - l[yp + xm];
				int gy = l[yp + xm] + 2 * l[yp + x] + l[yp + xp] - l[ym + xm] - 2 * l[ym + x] - l[ym + xp];
				int sum = Math.abs(gx) + Math.abs(gy), e = clamp(sum - 20);
				int i = yc + x;
				switch (mode) {
				case 2:
					p[i] = rgb(34 + ((221 * e) >> 8), 46 + ((209 * e) >> 8), 40 + ((215 * e) >> 8));
					break;
				case 3: {
					int v = clamp(128 + (gx + gy) / 4);
					p[i] = BLACK | (v << 16) | (v << 8) | v;
					break;
				}
				case 4: {
					if (sum > 110) {
						p[i] = BLACK;
					} else {
						int c = p[i];
						p[i] = BLACK | (poster((c >> 16) & 255) << 16) | (poster((c >> 8) & 255) << 8) | poster(c & 255);
					}
					break;
				}
				default: {
					int v = 255 - e;
					p[i] = BLACK | (v << 16) | (v << 8) | v;
					break;
				}
				}
			}
		}
	}

	/** Five levels per channel. */
	private static int poster(int v) {
		return ((v * 5) >> 8) * 255 / 4;
	}

	/**
	 * Oil paint: in a square around each pixel, the most frequent of 16 intensity levels wins and
	 * the pixel takes the average colour of that level. A sliding histogram keeps it linear in the
	 * radius.
	 */
	private static void oil(int[] p, int w, int h, int[] tmp) {
		final int levels = 16;
		int n = w * h, r = Math.max(1, Math.round(w / 200f));
		int[] src = need(tmp, n);
		System.arraycopy(p, 0, src, 0, n);
		int[] cnt = new int[levels], sr = new int[levels], sg = new int[levels], sb = new int[levels];
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - r), y1 = Math.min(h - 1, y + r);
			Arrays.fill(cnt, 0);
			Arrays.fill(sr, 0);
			Arrays.fill(sg, 0);
			Arrays.fill(sb, 0);
			for (int x = 0; x <= Math.min(r, w - 1); x++)
				oilColumn(src, w, x, y0, y1, 1, cnt, sr, sg, sb);
			for (int x = 0; x < w; x++) {
				int best = 0;
				for (int k = 1; k < levels; k++)
					if (cnt[k] > cnt[best])
						best = k;
				int m = cnt[best];
				p[y * w + x] = BLACK | ((sr[best] / m) << 16) | ((sg[best] / m) << 8) | (sb[best] / m);
				if (x - r >= 0)
					oilColumn(src, w, x - r, y0, y1, -1, cnt, sr, sg, sb);
				if (x + r + 1 < w)
					oilColumn(src, w, x + r + 1, y0, y1, 1, cnt, sr, sg, sb);
			}
		}
	}

	private static void oilColumn(int[] src, int w, int x, int y0, int y1, int sign, int[] cnt, int[] sr,
			int[] sg, int[] sb) {
		for (int y = y0; y <= y1; y++) {
			int c = src[y * w + x], k = luma(c) >> 4;
			cnt[k] += sign;
			sr[k] += sign * ((c >> 16) & 255);
			sg[k] += sign * ((c >> 8) & 255);
			sb[k] += sign * (c & 255);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Geometry kernels, shared by the RGB and RAW paths.

	/** Strength of the resize effects: thin and short squeeze (factor > 1), fat and tall stretch. */
	private static float resizeFactor(int type, int amount) {
		float s = 1.15f + 0.85f * pct(amount) / 100f;
		return type == 1 || type == 4 ? s : 1f / s;
	}

	/** Source coordinate for each of n positions scaled by f around the centre, -1 outside. */
	private static int[] resizeAxis(int n, float f) {
		int[] m = new int[n];
		float c = (n - 1) * 0.5f;
		for (int i = 0; i < n; i++) {
			int s = Math.round(c + (i - c) * f);
			m[i] = s < 0 || s >= n ? -1 : s;
		}
		return m;
	}

	/** The second half becomes the mirror image of the first (or the first of the second). */
	private static void mirror(int[] p, int w, int h, boolean vertical, boolean otherHalf) {
		if (vertical) {
			for (int y = 0; y < h / 2; y++) {
				int a = y, b = h - 1 - y;
				if (otherHalf)
					System.arraycopy(p, b * w, p, a * w, w);
				else
					System.arraycopy(p, a * w, p, b * w, w);
			}
		} else {
			for (int y = 0; y < h; y++) {
				int row = y * w;
				for (int x = 0; x < w / 2; x++) {
					if (otherHalf)
						p[row + x] = p[row + w - 1 - x];
					else
						p[row + w - 1 - x] = p[row + x];
				}
			}
		}
	}

	/** Average colour of the box [x0,x1) x [y0,y1). */
	private static int average(int[] p, int w, int x0, int y0, int x1, int y1) {
		int r = 0, g = 0, b = 0, n = (x1 - x0) * (y1 - y0);
		for (int y = y0; y < y1; y++)
			for (int x = x0, i = y * w + x0; x < x1; x++, i++) {
				int c = p[i];
				r += (c >> 16) & 255;
				g += (c >> 8) & 255;
				b += c & 255;
			}
		return BLACK | ((r / n) << 16) | ((g / n) << 8) | (b / n);
	}

	private static void fill(int[] p, int w, int x0, int y0, int x1, int y1, int c) {
		for (int y = y0; y < y1; y++)
			Arrays.fill(p, y * w + x0, y * w + x1, c);
	}

	/** Square blocks filled with their average colour. */
	private static void pixelate(int[] p, int w, int h, int block) {
		int s = Math.max(1, block);
		for (int y = 0; y < h; y += s)
			for (int x = 0; x < w; x += s) {
				int x1 = Math.min(x + s, w), y1 = Math.min(y + s, h);
				fill(p, w, x, y, x1, y1, average(p, w, x, y, x1, y1));
			}
	}

	/** Tiles of w/40 (at least 4) with their average colour, dark grout of 1 preview pixel. */
	private static void mosaic(int[] p, int w, int h) {
		int t = Math.max(4, w / 40), g = Math.max(1, t / 12), grout = 0xff202020;
		for (int y = 0; y < h; y += t)
			for (int x = 0; x < w; x += t) {
				int x1 = Math.min(x + t, w), y1 = Math.min(y + t, h);
				int xi = Math.max(x + 1, x1 - g), yi = Math.max(y + 1, y1 - g);
				fill(p, w, x, y, xi, yi, average(p, w, x, y, xi, yi));
				fill(p, w, xi, y, x1, y1, grout);
				fill(p, w, x, yi, xi, y1, grout);
			}
	}

	// ---------------------------------------------------------------------------------------------
	// Blur kernels. Blur, sharp and glow share the separable box blur and the blend helpers.

	/** Box blur radius: grows with amount and with the picture width. */
	private static int blurRadius(int w, int amount) {
		return Math.max(1, Math.round(w * (0.003f + 0.015f * pct(amount) / 100f)));
	}

	/** Fixed small radius for the unsharp mask, in proportion to the width. */
	private static int sharpRadius(int w) {
		return Math.max(1, Math.round(w / 320f));
	}

	/**
	 * Box blur of n pixels read from src at so + i * ss into dst at d0 + i * ds, with the edge
	 * pixels repeated. Running sums keep it linear in n whatever the radius.
	 */
	private static void box(int[] src, int so, int ss, int[] dst, int d0, int ds, int n, int r) {
		int div = 2 * r + 1, inv = Math.round(65536f / div), sr = 0, sg = 0, sb = 0, last = n - 1;
		for (int i = -r; i <= r; i++) {
			int c = src[so + Math.min(Math.max(i, 0), last) * ss];
			sr += (c >> 16) & 255;
			sg += (c >> 8) & 255;
			sb += c & 255;
		}
		for (int i = 0; i < n; i++) {
			dst[d0 + i * ds] = rgb((sr * inv + 32768) >> 16, (sg * inv + 32768) >> 16, (sb * inv + 32768) >> 16);
			int a = src[so + Math.min(i + r + 1, last) * ss], b = src[so + Math.max(i - r, 0) * ss];
			sr += ((a >> 16) & 255) - ((b >> 16) & 255);
			sg += ((a >> 8) & 255) - ((b >> 8) & 255);
			sb += (a & 255) - (b & 255);
		}
	}

	/** Blurs src into dst across then down; src is left unchanged. */
	private static void blurInto(int[] src, int[] dst, int w, int h, int r) {
		for (int y = 0; y < h; y++)
			box(src, y * w, 1, dst, y * w, 1, w, r);
		blurColumns(dst, w, h, r);
	}

	/** Vertical pass in place, one column at a time through a column copy. */
	private static void blurColumns(int[] p, int w, int h, int r) {
		int[] col = new int[h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++)
				col[y] = p[y * w + x];
			box(col, 0, 1, p, x, w, h, r);
		}
	}

	/** Unsharp mask strength, 1/256 units: 0.5 to 2.5. */
	private static int sharpGain(int amount) {
		return 128 + pct(amount) * 512 / 100;
	}

	/** Glow mix, 1/256 units: how much of the screen blend replaces the picture. */
	private static int glowMix(int amount) {
		return 128 + pct(amount) * 128 / 100;
	}

	/** Writes into p, from off, n pixels combining picture p and blur b: 1 sharp, 2 glow. */
	private static void blend(int[] p, int po, int[] b, int bo, int n, int mode, int k) {
		for (int i = 0; i < n; i++) {
			int a = p[po + i], c = b[bo + i];
			int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
			int br = (c >> 16) & 255, bg = (c >> 8) & 255, bb = c & 255;
			if (mode == 1) {
				p[po + i] = rgb(ar + (((ar - br) * k) >> 8), ag + (((ag - bg) * k) >> 8), ab + (((ab - bb) * k) >> 8));
			} else {
				int sr = ar + br - ar * br / 255, sg = ag + bg - ag * bg / 255, sb = ab + bb - ab * bb / 255;
				p[po + i] = rgb(ar + (((sr - ar) * k) >> 8), ag + (((sg - ag) * k) >> 8), ab + (((sb - ab) * k) >> 8));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Warp map bookkeeping for the preview effects.

	/** True when cache must be rebuilt for this effect; also sizes cache and clears the flags. */
	private static boolean mapStale(int kind, int w, int h, int a, int b, int c) {
		int n = w * h;
		boolean stale = cache == null || cache.length != n || dirty || effectChanged
				|| kind != mapKind || w != mapW || h != mapH || a != mapA || b != mapB || c != mapC;
		if (stale) {
			if (cache == null || cache.length != n)
				cache = new int[n];
			mapKind = kind;
			mapW = w;
			mapH = h;
			mapA = a;
			mapB = b;
			mapC = c;
			dirty = false;
			effectChanged = false;
		}
		return stale;
	}

	/** Moves every pixel through cache; -1 gives black. */
	private static void applyMap(int[] p, int n) {
		int[] src = scratch(n), m = cache;
		System.arraycopy(p, 0, src, 0, n);
		for (int i = 0; i < n; i++) {
			int s = m[i];
			p[i] = s < 0 ? BLACK : src[s];
		}
	}

	private static int index(float sx, float sy, int w, int h) {
		int x = Math.round(sx), y = Math.round(sy);
		x = x < 0 ? 0 : (x >= w ? w - 1 : x);
		y = y < 0 ? 0 : (y >= h ? h - 1 : y);
		return y * w + x;
	}

	/** Builds cache for the warps around the centre within radius (0..100 of the half short side). */
	private static void radialMap(int kind, int w, int h, int radius, int amount) {
		float cx = (w - 1) * 0.5f, cy = (h - 1) * 0.5f;
		float rr = Math.max(1f, Math.min(w, h) * 0.5f * pct(radius) / 100f);
		float a = pct(amount) / 100f, bulge = 1.25f + 1.25f * a;
		float power = kind == W_FISHEYE ? bulge - 1 : 1 / bulge - 1;
		float turn = (float) ((0.15 + 0.85 * a) * 2 * Math.PI);
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i++) {
				float dx = x - cx, dy = y - cy, d = (float) Math.sqrt(dx * dx + dy * dy);
				float sx = x, sy = y;
				if (kind == W_TUNNEL) {
					if (d > rr) {
						sx = cx + dx * rr / d;
						sy = cy + dy * rr / d;
					}
				} else if (d < rr && d > 0) {
					float t = d / rr;
					if (kind == W_TWIRL) {
						double ang = turn * (1 - t) * (1 - t), cos = Math.cos(ang), sin = Math.sin(ang);
						sx = (float) (cx + dx * cos - dy * sin);
						sy = (float) (cy + dx * sin + dy * cos);
					} else {
						float s = (float) Math.pow(t, power);
						sx = cx + dx * s;
						sy = cy + dy * s;
					}
				}
				cache[i] = index(sx, sy, w, h);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// RAW file helpers

	/**
	 * Reads up to len bytes; returns how many arrived before the end of the stream. A
	 * RandomAccessFile is read through its channel's stream, from where it was sought.
	 */
	private static int readUp(InputStream in, byte[] b, int len) throws IOException {
		int got = 0;
		while (got < len) {
			int k = in.read(b, got, len - got);
			if (k < 0)
				break;
			got += k;
		}
		return got;
	}

	/** n RGB byte triples to ARGB ints; triples past got bytes are black. */
	private static void toPixels(byte[] b, int got, int[] p, int po, int n) {
		for (int i = 0, j = 0; i < n; i++, j += 3)
			p[po + i] = j + 2 < got ? BLACK | ((b[j] & 255) << 16) | ((b[j + 1] & 255) << 8) | (b[j + 2] & 255) : BLACK;
	}

	private static void toBytes(int[] p, int po, byte[] b, int n) {
		for (int i = 0, j = 0; i < n; i++, j += 3) {
			int c = p[po + i];
			b[j] = (byte) (c >> 16);
			b[j + 1] = (byte) (c >> 8);
			b[j + 2] = (byte) c;
		}
	}

	/** Buffered input of a file; a missing file reads as empty, so its picture comes out black. */
	private static InputStream openIn(String path) {
		try {
			return new BufferedInputStream(new FileInputStream(path), 1 << 16);
		} catch (FileNotFoundException e) {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	/** Whole RAW picture as ARGB ints; a missing or short file leaves black. */
	private static int[] readRaw(String path, int w, int h) {
		int[] p = new int[w * h];
		byte[] row = new byte[w * 3];
		try (InputStream in = openIn(path)) {
			for (int y = 0; y < h; y++)
				toPixels(row, readUp(in, row, row.length), p, y * w, w);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}

	private static void writeRaw(String path, int[] p, int w, int h) {
		byte[] row = new byte[w * 3];
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path), 1 << 16)) {
			for (int y = 0; y < h; y++) {
				toBytes(p, y * w, row, w);
				out.write(row);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void rawFilter(int kind, String in, String out, int w, int h, int a, int b, int c) {
		int[] p = readRaw(in, w, h);
		filter(kind, p, w, h, null, a, b, c);
		writeRaw(out, p, w, h);
	}

	/** Output pixel (x, y) is input (mx[x], my[y]); -1 in either gives black. Reads row by row. */
	private static void rawRemap(String in, String out, int w, int h, int[] mx, int[] my) {
		byte[] b = new byte[w * 3], ob = new byte[w * 3];
		int[] src = new int[w], dst = new int[w];
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(in, "r");
		} catch (FileNotFoundException e) {
			// missing input: every row is black
		}
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out), 1 << 16)) {
			int loaded = -2;
			for (int y = 0; y < h; y++) {
				int sy = my[y];
				if (sy != loaded) {
					int got = 0;
					if (sy >= 0 && f != null) {
						f.seek((long) sy * w * 3);
						got = readUp(Channels.newInputStream(f.getChannel()), b, b.length);
					}
					toPixels(b, got, src, 0, w);
					loaded = sy;
				}
				for (int x = 0; x < w; x++)
					dst[x] = sy < 0 || mx[x] < 0 ? BLACK : src[mx[x]];
				toBytes(dst, 0, ob, w);
				os.write(ob);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (f != null)
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Blur family on files: rows blurred across go to temp, temp is read back and blurred down the
	 * columns, then mode 0 writes the blur, 1 sharpens and 2 glows against the input, row by row.
	 */
	private static void rawBlur(String in, String out, String temp, int w, int h, int r, int mode, int k) {
		byte[] b = new byte[w * 3];
		int[] row = new int[w], res = new int[w];
		try (InputStream is = openIn(in);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(temp), 1 << 16)) {
			for (int y = 0; y < h; y++) {
				toPixels(b, readUp(is, b, b.length), row, 0, w);
				box(row, 0, 1, res, 0, 1, w, r);
				toBytes(res, 0, b, w);
				os.write(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		int[] blur = readRaw(temp, w, h);
		blurColumns(blur, w, h, r);
		if (mode == 0) {
			writeRaw(out, blur, w, h);
			return;
		}
		try (InputStream is = openIn(in);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out), 1 << 16)) {
			for (int y = 0; y < h; y++) {
				toPixels(b, readUp(is, b, b.length), row, 0, w);
				blend(row, 0, blur, y * w, w, mode, k);
				toBytes(row, 0, b, w);
				os.write(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void rawEffect(String in, String out, int w, int h, int kind, int a, boolean b) {
		int[] p = readRaw(in, w, h);
		if (kind == 1)
			mirror(p, w, h, a == 2, b);
		else if (kind == 2)
			pixelate(p, w, h, a);
		else
			mosaic(p, w, h);
		writeRaw(out, p, w, h);
	}

	// ---------------------------------------------------------------------------------------------
	// Preview filters: NV21 frame in, ARGB pixels out.

	private static void yuvFilter(int kind, int[] pixels, byte[] data, int w, int h, int a, int b, int c) {
		nv21ToRgb(pixels, data, w, h);
		if (kind != F_NONE)
			filter(kind, pixels, w, h, kind == F_PENCIL || kind == F_OIL ? scratch(w * h) : null, a, b, c);
	}

	/** Plain NV21 to ARGB conversion. */
	public static void NDKFilterNoneYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_NONE, pixels, data, w, h, 0, 0, 0);
	}

	/** Contrast, saturation and brightness sliders; 50/50/50 is the plain conversion. */
	public static void NDKFilterCustomYUV(int[] pixels, byte[] data, int w, int h, int contrast, int saturation,
			int brightness) {
		yuvFilter(F_CUSTOM, pixels, data, w, h, contrast, saturation, brightness);
	}

	/** Gray from the luma. */
	public static void NDKFilterMonoYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_MONO, pixels, data, w, h, 0, 0, 0);
	}

	/** Each channel inverted. */
	public static void NDKFilterNegativeYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_NEGATIVE, pixels, data, w, h, 0, 0, 0);
	}

	/** Luma kept, chroma replaced by fixed offsets (u, v) or by the hue and saturation sliders. */
	public static void NDKFilterColorUVYUV(int[] pixels, byte[] data, int w, int h, int u, int v, boolean fromSliders) {
		yuvFilter(F_UV, pixels, data, w, h, u, v, fromSliders ? 1 : 0);
	}

	/** Sepia, faded, with a vignette. */
	public static void NDKFilterOldPhotoYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_OLD, pixels, data, w, h, 0, 0, 0);
	}

	/** Edges of the luma: 1 pencil, 2 chalk, 3 emboss, 4 comic. */
	public static void NDKFilterPencilYUV(int[] pixels, byte[] data, int w, int h, int mode) {
		yuvFilter(F_PENCIL, pixels, data, w, h, mode, 0, 0);
	}

	/** Saturated, contrasted, dark vignette. */
	public static void NDKFilterLomoYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_LOMO, pixels, data, w, h, 0, 0, 0);
	}

	/** Luma through a heat palette. */
	public static void NDKFilterThermalYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_THERMAL, pixels, data, w, h, 0, 0, 0);
	}

	/** Inverted luma, blue tint. */
	public static void NDKFilterXrayYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_XRAY, pixels, data, w, h, 0, 0, 0);
	}

	/** Oil paint. */
	public static void NDKFilterOilYUV(int[] pixels, byte[] data, int w, int h) {
		yuvFilter(F_OIL, pixels, data, w, h, 0, 0, 0);
	}

	/** Black or white by luma against threshold (0..100). */
	public static void NDKFilterBWYUV(int[] pixels, byte[] data, int w, int h, int threshold) {
		yuvFilter(F_BW, pixels, data, w, h, threshold, 0, 0);
	}

	/** Only the channel in mask is kept. */
	public static void NDKFilterColorcropYUV(int[] pixels, byte[] data, int w, int h, int mask) {
		yuvFilter(F_CROP, pixels, data, w, h, mask, 0, 0);
	}

	// ---------------------------------------------------------------------------------------------
	// Preview effects, in place on ARGB pixels.

	/**
	 * 1 thin and 2 fat squeeze or stretch across the width, 3 tall and 4 short stretch or squeeze
	 * along the height, around the centre. orientationFlag 1 swaps the axes. Rebuilt also when
	 * clearBuffer is set, since the map depends on the orientation.
	 */
	public static void effectResize(int[] pixels, int w, int h, int orientationFlag, int type, int amount) {
		boolean stale = mapStale(W_RESIZE, w, h, orientationFlag, type, amount);
		if (stale || clearBuffer) {
			clearBuffer = false;
			boolean alongY = (type >= 3) != (orientationFlag == 1);
			int[] m = resizeAxis(alongY ? h : w, resizeFactor(type, amount));
			for (int y = 0, i = 0; y < h; y++)
				for (int x = 0; x < w; x++, i++) {
					int s = alongY ? m[y] : m[x];
					cache[i] = s < 0 ? -1 : (alongY ? s * w + x : y * w + s);
				}
		}
		applyMap(pixels, w * h);
	}

	/** 1 horizontal (right half mirrors the left), 2 vertical (bottom mirrors top); flag 1 swaps. */
	public static void NDKEffectMirrorRGB(int[] pixels, int w, int h, int orientationFlag, int type) {
		mirror(pixels, w, h, (type == 2) != (orientationFlag == 1), false);
	}

	/** Blocks of 4 pixels with their average colour. */
	public static void NDKEffectPixelationRGB(int[] pixels, int w, int h) {
		pixelate(pixels, w, h, 4);
	}

	/** Bulge around the centre. */
	public static void effectFisheye(int[] pixels, int w, int h, int radius, int amount) {
		if (mapStale(W_FISHEYE, w, h, radius, amount, 0))
			radialMap(W_FISHEYE, w, h, radius, amount);
		applyMap(pixels, w * h);
	}

	/** Pinch towards the centre. */
	public static void effectPinch(int[] pixels, int w, int h, int radius, int amount) {
		if (mapStale(W_PINCH, w, h, radius, amount, 0))
			radialMap(W_PINCH, w, h, radius, amount);
		applyMap(pixels, w * h);
	}

	/** Rotation that is strongest at the centre and fades to none at the radius. */
	public static void effectTwirl(int[] pixels, int w, int h, int radius, int amount) {
		if (mapStale(W_TWIRL, w, h, radius, amount, 0))
			radialMap(W_TWIRL, w, h, radius, amount);
		applyMap(pixels, w * h);
	}

	/** Inside of the circle kept, its edge colours stretched outwards along each ray. */
	public static void effectLightTunnel(int[] pixels, int w, int h, int radius) {
		if (mapStale(W_TUNNEL, w, h, radius, 0, 0))
			radialMap(W_TUNNEL, w, h, radius, 0);
		applyMap(pixels, w * h);
	}

	/** Tiles with their average colour and dark grout. */
	public static void effectMosaic(int[] pixels, int w, int h) {
		mosaic(pixels, w, h);
	}

	/** Each pixel from a fixed pseudo-random offset of a few pixels. */
	public static void effectRoughGlass(int[] pixels, int w, int h) {
		if (mapStale(W_GLASS, w, h, 0, 0, 0)) {
			Random rnd = new Random(0x5eed);
			int k = Math.max(2, Math.round(w / 160f));
			for (int y = 0, i = 0; y < h; y++)
				for (int x = 0; x < w; x++, i++)
					cache[i] = index(x + rnd.nextInt(2 * k + 1) - k, y + rnd.nextInt(2 * k + 1) - k, w, h);
		}
		applyMap(pixels, w * h);
	}

	/** Sinusoidal displacement: rows shift across, columns shift down. */
	public static void effectWaves(int[] pixels, int w, int h) {
		if (mapStale(W_WAVES, w, h, 0, 0, 0)) {
			float amp = Math.max(1f, w / 80f), k = (float) (2 * Math.PI / Math.max(8f, w / 8f));
			for (int y = 0, i = 0; y < h; y++)
				for (int x = 0; x < w; x++, i++)
					cache[i] = index(x + amp * (float) Math.sin(k * y), y + amp * (float) Math.sin(k * x), w, h);
		}
		applyMap(pixels, w * h);
	}

	/** Separable box blur; buffer holds the horizontal pass. */
	public static void NDKEffectBoxblurRGB(int[] pixels, int[] buffer, int w, int h, int amount) {
		int n = w * h;
		int[] b = need(buffer, n);
		blurInto(pixels, b, w, h, blurRadius(w, amount));
		System.arraycopy(b, 0, pixels, 0, n);
	}

	/** Unsharp mask: pixel + k * (pixel - blur), k growing with amount. */
	public static void NDKEffectSharpRGB(int[] pixels, int[] buffer, int w, int h, int amount) {
		int n = w * h;
		int[] b = need(buffer, n);
		blurInto(pixels, b, w, h, sharpRadius(w));
		blend(pixels, 0, b, 0, n, 1, sharpGain(amount));
	}

	/** Blurred copy screen-blended over the picture. */
	public static void NDKEffectGlowRGB(int[] pixels, int[] buffer, int w, int h, int amount) {
		int n = w * h;
		int[] b = need(buffer, n);
		blurInto(pixels, b, w, h, blurRadius(w, amount));
		blend(pixels, 0, b, 0, n, 2, glowMix(amount));
	}

	/** Flips the frame left to right. */
	public static void NDKFrontCameraMirrorRGB(int[] pixels, int w, int h) {
		for (int y = 0; y < h; y++)
			for (int a = y * w, b = a + w - 1; a < b; a++, b--) {
				int t = pixels[a];
				pixels[a] = pixels[b];
				pixels[b] = t;
			}
	}

	/**
	 * Character cells of w/80 by 1.5 times that (8x12 on a 640 wide frame), each picking a
	 * character from RAMP by its mean luma. Returns the grid and leaves the characters drawn light
	 * on black in pixels. The context is not needed: cells are measured in frame pixels.
	 */
	public static char[][] toAsciiArt(Context context, int[] pixels, int w, int h) {
		int cw = Math.max(4, Math.round(w / 80f)), ch = cw * 3 / 2;
		int cols = Math.max(1, w / cw), rows = Math.max(1, h / ch);
		char[][] grid = new char[rows][cols];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				int x0 = c * cw, y0 = r * ch, x1 = Math.min(x0 + cw, w), y1 = Math.min(y0 + ch, h);
				int l = x1 > x0 && y1 > y0 ? luma(average(pixels, w, x0, y0, x1, y1)) : 0;
				grid[r][c] = RAMP[(l * (RAMP.length - 1) + 127) / 255];
			}
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(ch);
		float mw = paint.measureText("M");
		if (mw > 0)
			paint.setTextScaleX(cw / mw);
		for (int r = 0; r < rows; r++) {
			float base = (r + 1) * ch - paint.descent();
			for (int c = 0; c < cols; c++)
				if (grid[r][c] != ' ')
					canvas.drawText(grid[r], c, 1, c * cw, base, paint);
		}
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		bm.recycle();
		return grid;
	}

	// ---------------------------------------------------------------------------------------------
	// Photo path: JPEG and RAW files.

	/** ARGB_8888 decode at full size through a plain stream; null when the file is missing or bad. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inScaled = false;
		try (InputStream in = new BufferedInputStream(new FileInputStream(path), 1 << 16)) {
			return BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			return null;
		}
	}

	private static void saveJpeg(Bitmap bm, String path, int quality) {
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(path), 1 << 16)) {
			bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Decodes the JPEG and writes it as RAW, row by row. Nothing is written if decoding fails. */
	public static void JpegToRawFile(String jpegPath, String rawPath) {
		Bitmap bm = decode(jpegPath);
		if (bm == null)
			return;
		int w = bm.getWidth(), h = bm.getHeight();
		int[] row = new int[w];
		byte[] b = new byte[w * 3];
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(rawPath), 1 << 16)) {
			for (int y = 0; y < h; y++) {
				bm.getPixels(row, 0, w, 0, y, w, 1);
				toBytes(row, 0, b, w);
				os.write(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bm.recycle();
		}
	}

	/** Reads the RAW picture into a bitmap and compresses it as JPEG. */
	public static void RawToJpegFile(String rawPath, String jpegPath, int w, int h, int quality) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int[] row = new int[w];
		byte[] b = new byte[w * 3];
		try (InputStream is = openIn(rawPath)) {
			for (int y = 0; y < h; y++) {
				toPixels(b, readUp(is, b, b.length), row, 0, w);
				bm.setPixels(row, 0, w, 0, y, w, 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		saveJpeg(bm, jpegPath, quality);
		bm.recycle();
	}

	/** Writes the picture rotated clockwise by angle degrees (text such as "90") as JPEG 100. */
	public static void JpegToRotatedAngleJpeg(String inPath, String outPath, int w, int h, String angle) {
		Bitmap src = decode(inPath);
		if (src == null)
			return;
		float deg;
		try {
			deg = Float.parseFloat(angle.trim());
		} catch (RuntimeException e) {
			deg = 0;
		}
		Bitmap dst = src;
		if (deg % 360 != 0) {
			Matrix m = new Matrix();
			m.postRotate(deg);
			dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		}
		saveJpeg(dst, outPath, 100);
		if (dst != src)
			dst.recycle();
		src.recycle();
	}

	/** Contrast, saturation and brightness, as NDKFilterCustomYUV. */
	public static void NDKFilterCustomRAW(String in, String out, int w, int h, int contrast, int saturation,
			int brightness) {
		rawFilter(F_CUSTOM, in, out, w, h, contrast, saturation, brightness);
	}

	/** Gray, as NDKFilterMonoYUV. */
	public static void NDKFilterMonoRAW(String in, String out, int w, int h) {
		rawFilter(F_MONO, in, out, w, h, 0, 0, 0);
	}

	/** Inverted, as NDKFilterNegativeYUV. */
	public static void NDKFilterNegativeRAW(String in, String out, int w, int h) {
		rawFilter(F_NEGATIVE, in, out, w, h, 0, 0, 0);
	}

	/** Chroma replaced, as NDKFilterColorUVYUV. */
	public static void NDKFilterColorUVRAW(String in, String out, int w, int h, int u, int v, boolean fromSliders) {
		rawFilter(F_UV, in, out, w, h, u, v, fromSliders ? 1 : 0);
	}

	/** Old photo, as NDKFilterOldPhotoYUV. */
	public static void NDKFilterOldPhotoRAW(String in, String out, int w, int h) {
		rawFilter(F_OLD, in, out, w, h, 0, 0, 0);
	}

	/** Pencil, chalk, emboss or comic, as NDKFilterPencilYUV. */
	public static void NDKFilterPencilRAW(String in, String out, int w, int h, int mode) {
		rawFilter(F_PENCIL, in, out, w, h, mode, 0, 0);
	}

	/** Lomo, as NDKFilterLomoYUV. */
	public static void NDKFilterLomoRAW(String in, String out, int w, int h) {
		rawFilter(F_LOMO, in, out, w, h, 0, 0, 0);
	}

	/** Heat palette, as NDKFilterThermalYUV. */
	public static void NDKFilterThermalRAW(String in, String out, int w, int h) {
		rawFilter(F_THERMAL, in, out, w, h, 0, 0, 0);
	}

	/** X-ray, as NDKFilterXrayYUV. */
	public static void NDKFilterXrayRAW(String in, String out, int w, int h) {
		rawFilter(F_XRAY, in, out, w, h, 0, 0, 0);
	}

	/** Oil paint, as NDKFilterOilYUV. */
	public static void NDKFilterOilRAW(String in, String out, int w, int h) {
		rawFilter(F_OIL, in, out, w, h, 0, 0, 0);
	}

	/** Black and white, as NDKFilterBWYUV. */
	public static void NDKFilterBWRAW(String in, String out, int w, int h, int threshold) {
		rawFilter(F_BW, in, out, w, h, threshold, 0, 0);
	}

	/** One channel kept, as NDKFilterColorcropYUV. */
	public static void NDKFilterColorcropRAW(String in, String out, int w, int h, int mask) {
		rawFilter(F_CROP, in, out, w, h, mask, 0, 0);
	}

	/**
	 * Thin (1) or fat (2) across the width, same geometry as effectResize. The scaling is relative
	 * to the picture, so scale (picture pixels per preview pixel) does not change it.
	 */
	public static void NDKEffectHorizontalStretchRAW(String in, String out, int w, int h, float scale, int type,
			int amount) {
		int[] my = new int[h];
		for (int y = 0; y < h; y++)
			my[y] = y;
		rawRemap(in, out, w, h, resizeAxis(w, resizeFactor(type, amount)), my);
	}

	/** Tall (3) or short (4) along the height, same geometry as effectResize. */
	public static void NDKEffectVerticalStretchRAW(String in, String out, int w, int h, float scale, int type,
			int amount) {
		int[] mx = new int[w];
		for (int x = 0; x < w; x++)
			mx[x] = x;
		rawRemap(in, out, w, h, mx, resizeAxis(h, resizeFactor(type, amount)));
	}

	/** 1 horizontal, 2 vertical mirror; otherHalf takes the right (bottom) half as the source. */
	public static void NDKEffectMirrorRAW(String in, String out, int w, int h, boolean otherHalf, int type) {
		rawEffect(in, out, w, h, 1, type, otherHalf);
	}

	/** Square blocks of blockSize pixels with their average colour. */
	public static void NDKEffectPixelationRAW(String in, String out, int w, int h, int blockSize) {
		rawEffect(in, out, w, h, 2, blockSize, false);
	}

	/** Tiles and grout, as effectMosaic. */
	public static void NDKEffectMosaicRAW(String in, String out, int w, int h) {
		rawEffect(in, out, w, h, 3, 0, false);
	}

	/** Box blur, as NDKEffectBoxblurRGB; temp holds the horizontal pass. */
	public static void NDKEffectBoxblurRAW(String in, String out, String temp, int w, int h, int amount) {
		rawBlur(in, out, temp, w, h, blurRadius(w, amount), 0, 0);
	}

	/** Unsharp mask, as NDKEffectSharpRGB; temp holds the horizontal pass. */
	public static void NDKEffectSharpRAW(String in, String out, String temp, int w, int h, int amount) {
		rawBlur(in, out, temp, w, h, sharpRadius(w), 1, sharpGain(amount));
	}

	/** Glow, as NDKEffectGlowRGB; temp holds the horizontal pass. */
	public static void NDKEffectGlowRAW(String in, String out, String temp, int w, int h, int amount) {
		rawBlur(in, out, temp, w, h, blurRadius(w, amount), 2, glowMix(amount));
	}

	/**
	 * Fills pixels (viewW x viewH) with the window of the RAW picture whose top-left is (x, y),
	 * reading one row at a time into rowBuf. Parts outside the picture, or a missing file, are black.
	 */
	public static void GetArray(String rawPath, int[] pixels, byte[] rowBuf, int imageW, int imageH, int x, int y,
			int viewW, int viewH) {
		Arrays.fill(pixels, 0, Math.min(pixels.length, viewW * viewH), BLACK);
		int x0 = Math.max(0, x), x1 = Math.min(imageW, x + viewW), span = x1 - x0;
		if (span <= 0 || rawPath == null)
			return;
		byte[] b = rowBuf != null && rowBuf.length >= span * 3 ? rowBuf : new byte[span * 3];
		try (RandomAccessFile f = new RandomAccessFile(rawPath, "r")) {
			for (int j = 0; j < viewH; j++) {
				int iy = y + j;
				if (iy < 0 || iy >= imageH)
					continue;
				f.seek(((long) iy * imageW + x0) * 3);
				int got = readUp(Channels.newInputStream(f.getChannel()), b, span * 3);
				toPixels(b, got, pixels, j * viewW + (x0 - x), span);
				if (got < span * 3)
					break;
			}
		} catch (IOException e) {
			// missing or short file: the rest stays black
		}
	}
}
