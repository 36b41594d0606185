package com.ralvovex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store, which Robolectric does not provide. The start and the
 * tests register it under the authority "media", as the device has it. It keeps the inserted rows
 * in memory, answers a query for one row's Uri, and deletes by Uri.
 */
public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("_id", (long) rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		ContentValues row = find(uri);
		if (row != null) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		ContentValues row = find(uri);
		if (row == null)
			return 0;
		row.clear();
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/** The row of a Uri that insert returned; a deleted row is empty and counts as gone. */
	private ContentValues find(Uri uri) {
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > rows.size() || rows.get((int) id - 1).size() == 0)
			return null;
		return rows.get((int) id - 1);
	}
}
