/*
 * Opens, or creates, a SQLite file named wallpaper_download_list_db in the app's database folder
 * and makes sure the wallpaper_download_list table exists. The insert, delete and query methods
 * pass their arguments straight to SQLiteDatabase for that table. changeUri and lock are public
 * statics for callers and are not used here.
 */
package com.ralsadex.tw.tw;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class DownloadListDb {
	private SQLiteDatabase database;
	public static final Uri changeUri = Uri.parse("content://com.ralsadex.tw.tw.download/change");
	public static final Object lock = new Object();

	public DownloadListDb(Context context) {
		File file = context.getDatabasePath("wallpaper_download_list_db");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		// IF NOT EXISTS leaves an existing table's columns untouched.
		database.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_download_list (_id INTEGER PRIMARY KEY, twId TEXT, md5 TEXT, downloadId INTEGER, addTime LONG, type INTEGER, thumb BLOB);");
	}
		
	public long insertRow(ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		return database.insert("wallpaper_download_list", null, values);
	}

	public int deleteRows(String selection, String[] selectionArgs) {
		// A null selection deletes every row; the return value is the number of rows removed.
		return database.delete("wallpaper_download_list", selection, selectionArgs);
	}

	public Cursor queryRows(String[] projection, String selection, String[] selectionArgs) {
		return database.query("wallpaper_download_list", projection, selection, selectionArgs, null, null, null);
	}

	public void close() {
		database.close();
	}
}
