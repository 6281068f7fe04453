/*
 * A plain stand-in for Android's media provider (authority "media"), which Robolectric lacks. It
 * keeps one row per media file in SQLite, answers the video, images, audio and files URIs, the
 * audio albums and the image thumbnails, takes inserts (the media scanner's part on a device) and
 * deletes, and serves thumbnails: an image serves itself, a video a frame grabbed from it. The host
 * registers it; the app's manifest does not declare it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaProvider extends ContentProvider
{
	private static final int IMAGES = 1, AUDIO = 2, VIDEO = 3, FILES = 4, ALBUMS = 5, THUMBNAILS = 6;
	private static final String[] TABLES = { null, "images", "audio", "video", "files", "albums", "thumbnails" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "*/images/media", IMAGES);
		MATCHER.addURI("media", "*/audio/media", AUDIO);
		MATCHER.addURI("media", "*/video/media", VIDEO);
		MATCHER.addURI("media", "*/file", FILES);
		MATCHER.addURI("media", "*/audio/albums", ALBUMS);
		MATCHER.addURI("media", "*/images/thumbnails", THUMBNAILS);
		MATCHER.addURI("media", "*/images/media/#", IMAGES + 10);
		MATCHER.addURI("media", "*/audio/media/#", AUDIO + 10);
		MATCHER.addURI("media", "*/video/media/#", VIDEO + 10);
		MATCHER.addURI("media", "*/file/#", FILES + 10);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate()
	{
		// The helper opens a database with no name, so this stub keeps its rows in memory only,
		// for the provider's life, unlike Android's media provider, which stores them in database
		// files on the device.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
					+ " _display_name TEXT, title TEXT, parent INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
					+ " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, latitude REAL, longitude REAL,"
					+ " mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER, description TEXT,"
					+ " isprivate INTEGER, width INTEGER, height INTEGER, category TEXT, duration INTEGER,"
					+ " album TEXT, artist TEXT, album_id INTEGER, album_art TEXT)");
				for (int type = IMAGES; type <= VIDEO; type++) {
					db.execSQL("CREATE VIEW " + TABLES[type] + " AS SELECT * FROM files WHERE media_type = " + type);
				}
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, album_art"
					+ " FROM audio GROUP BY album_id");
				db.execSQL("CREATE VIEW thumbnails AS SELECT _id AS image_id, _data, kind FROM images,"
					+ " (SELECT " + MediaStore.Images.Thumbnails.MINI_KIND + " AS kind UNION SELECT "
					+ MediaStore.Images.Thumbnails.MICRO_KIND + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}

	private static int match(Uri uri)
	{
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/** The selection narrowed to the URI's row, when it names one. */
	private static String where(int code, String selection)
	{
		String byId = code > 10 ? "_id = ?" : null;
		if (selection == null) {
			return byId;
		}
		return byId == null ? selection : byId + " AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, int code, String[] selectionArgs)
	{
		return code > 10 ? prepend(uri.getLastPathSegment(), selectionArgs) : selectionArgs;
	}

	private static String[] prepend(String first, String[] rest)
	{
		String[] args = new String[rest == null ? 1 : rest.length + 1];
		args[0] = first;
		if (rest != null) {
			System.arraycopy(rest, 0, args, 1, rest.length);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		int code = match(uri);
		return helper.getReadableDatabase().query(TABLES[code % 10], projection, where(code, selection),
			whereArgs(uri, code, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int code = match(uri);
		ContentValues row = new ContentValues(values);
		if (code >= IMAGES && code <= VIDEO) {
			row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, code);
		}
		long id = helper.getWritableDatabase().insert("files", null, row);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int code = match(uri);
		String where = where(code, selection);
		String[] args = whereArgs(uri, code, selectionArgs);
		int type = code % 10;
		if (type >= IMAGES && type <= VIDEO) {
			where = "media_type = ?" + (where == null ? "" : " AND (" + where + ")");
			args = prepend(String.valueOf(type), args);
		}
		return helper.getWritableDatabase().delete("files", where, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// update ignores its arguments and returns 0, changing no row, unlike Android's media
		// provider, which writes the values to the matching rows and returns how many it changed.
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		Cursor cursor = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** A thumbnail of the media row that the URI names: the image itself, or a frame of the video. */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
		throws FileNotFoundException
	{
		Cursor cursor = query(uri, new String[] { MediaStore.MediaColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE },
			null, null, null);
		String path;
		int type;
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException("No media at " + uri);
			}
			path = cursor.getString(0);
			type = cursor.getInt(1);
		} finally {
			cursor.close();
		}
		File file = new File(path);
		if (type == VIDEO) {
			file = videoThumbnail(path, new File(getContext().getCacheDir(), "thumb" + ContentUris.parseId(uri) + ".png"));
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
			AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	private static File videoThumbnail(String path, File thumb) throws FileNotFoundException
	{
		FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				throw new FileNotFoundException("No frame in " + path);
			}
			try (FileOutputStream out = new FileOutputStream(thumb)) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return thumb;
		} catch (IllegalArgumentException | IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} finally {
			retriever.release();
		}
	}
}
