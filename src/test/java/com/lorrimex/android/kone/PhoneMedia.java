/*
 * Serves queries to the media store: only the external images URI gets rows, one per entry in
 * PHOTOS with that entry in its single column. Every other URI gets an empty cursor, and inserts,
 * updates and deletes change nothing.
 */
package com.lorrimex.android.kone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store (MediaStore): its gallery holds the photos given; no audio or video is indexed. */
public class PhoneMedia extends ContentProvider {
	/**
	 * Read on every query, so entries added before a query are the gallery that query returns.
	 */
	static final List<String> PHOTOS = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
			for (String photo : PHOTOS) {
				// Each row has one value, so a projection must name exactly one column.
				cursor.addRow(new Object[] {photo});
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
