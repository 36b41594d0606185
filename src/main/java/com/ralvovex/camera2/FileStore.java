package com.ralvovex.camera2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.ralvovex.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Files of the app under the external storage, and their rows in the media store. Paths are built
 * as getRootPath() + one of StoragePaths' folders + a file name.
 */
public final class FileStore {

	/** The storage root that StoragePaths' folders hang from, without a trailing slash. */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Returns the names of the files in dir, sorted. A missing folder gives an empty vector.
	 */
	public static Vector listFiles(String dir) {
		Vector names = new Vector();
		String[] list = new File(dir).list();
		if (list != null) {
			Arrays.sort(list);
			for (int i = 0; i < list.length; i++)
				if (new File(dir, list[i]).isFile())
					names.add(list[i]);
		}
		return names;
	}

	/** Makes the folder and any missing parent. */
	public static void makeDirectory(String path) {
		new File(path).mkdirs();
	}

	/**
	 * A name from the current time, such as 20261216_231329, with a count added when a photo of
	 * that name is already in the photo folder.
	 */
	public static String createFileName() {
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String dir = getRootPath() + StoragePaths.baseDir;
		String unique = name;
		for (int i = 1; new File(dir + unique + ".jpg").exists(); i++)
			unique = name + "_" + i;
		return unique;
	}

	/**
	 * Saves the bitmap as a JPEG under the photo folder, turned clockwise by rotation degrees, and
	 * registers it. Returns the media store Uri, or null when the file could not be written.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, int rotation, String name) {
		String path = getRootPath() + StoragePaths.baseDir + name;
		Bitmap output = bitmap;
		if (rotation != 0) {
			Matrix m = new Matrix();
			m.postRotate(rotation);
			output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			output.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e("camera", "saveBitmap: " + e);
			return null;
		} finally {
			if (output != bitmap)
				output.recycle();
		}
		return insertImage(context, path, name, path, System.currentTimeMillis());
	}

	/**
	 * Writes the ASCII picture as an HTML page, one line of the grid a line of text.
	 */
	public static void saveHtml(String path, char[][] grid) {
		try {
			FileWriter out = new FileWriter(path);
			out.write("<html><body style=\"background:#000;color:#fff\"><pre style=\"font-size:8px;line-height:8px\">\n");
			for (int y = 0; y < grid.length; y++) {
				for (int x = 0; x < grid[y].length; x++) {
					char c = grid[y][x];
					out.write(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
				}
				out.write('\n');
			}
			out.write("</pre></body></html>\n");
			out.close();
		} catch (IOException e) {
			Log.e("camera", "saveHtml: " + e);
		}
	}

	/**
	 * Registers a JPEG with the media store. Returns the Uri of its row, or null when the media
	 * store refused it.
	 */
	public static Uri insertImage(Context context, String path, String title, String description, long time) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.DATE_TAKEN, time);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, path);
		try {
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Log.e("camera", "insertImage: " + e);
			return null;
		}
	}

	/** The file path behind a media store Uri, or null when it has no row. */
	public static String resolvePath(Context context, Uri uri) {
		if (uri == null)
			return null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes the picture at about w x h: with keepAspect it fits inside w x h, otherwise it is
	 * scaled to exactly w x h. Returns null when the file can't be decoded.
	 */
	public static Bitmap loadThumbnail(String path, int w, int h, boolean keepAspect) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		// Decodes at the largest power-of-two reduction that still covers the target size.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null)
			return null;
		int tw = w, th = h;
		if (keepAspect) {
			float scale = Math.min((float) w / decoded.getWidth(), (float) h / decoded.getHeight());
			tw = Math.max(1, Math.round(decoded.getWidth() * scale));
			th = Math.max(1, Math.round(decoded.getHeight() * scale));
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, tw, th, true);
		if (scaled != decoded)
			decoded.recycle();
		return scaled;
	}
}
