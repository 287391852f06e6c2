/*
 * Serves a content provider over one SQLite database. Each query, insert, update and delete
 * resolves the uri's first path segment to a table through table(), then passes the selection,
 * values and sort order straight to SQLiteDatabase. An insert that creates a row, and a delete or
 * update that touches at least one row, notifies observers of the uri. DatabaseHelper creates both
 * tables on first open, at schema version 1.
 */
package com.ralsadex.launcherpro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Owns the launcher database: "items" (every app, shortcut, folder and widget placed on the
 * workspace, the dock or in a folder) and "folders" (a folder's id is the id of its item row, and
 * the container of the items inside it). The first path segment of a uri names the table.
 */
public class LauncherProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.ralsadex.launcherpro.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri ITEMS_URI = Uri.withAppendedPath(CONTENT_URI, "items");
    public static final Uri FOLDERS_URI = Uri.withAppendedPath(CONTENT_URI, "folders");

    // Containers below zero; a positive container is the id of a folder.
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_DOCK = -101;

    /**
     * Stored in the itemType column, whose default of 0 makes a row inserted without a type an
     * app.
     */
    public static final int ITEM_TYPE_APP = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_WIDGET = 4;

    /**
     * Created in onCreate; the database itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate()
    {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri)
    {
        // Always a directory type, even for a uri ending in an id, because only the first segment
        // is read.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // SQLiteDatabase.insert returns -1 on failure, so the caller gets null and observers hear
        // nothing. Success returns the row uri, for example .../items/42.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0)
        {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0)
        {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0)
        {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri)
    {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String table(Uri uri)
    {
        String table = uri.getPathSegments().get(0);
        if (!"items".equals(table) && !"folders".equals(table))
        {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // container is the only column required on insert; spans default to one cell and
            // appWidgetId to -1.
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, intent TEXT,"
                    + " container INTEGER NOT NULL, screen INTEGER NOT NULL DEFAULT 0, cellX INTEGER NOT NULL DEFAULT 0,"
                    + " cellY INTEGER NOT NULL DEFAULT 0, spanX INTEGER NOT NULL DEFAULT 1, spanY INTEGER NOT NULL DEFAULT 1,"
                    + " itemType INTEGER NOT NULL DEFAULT 0, appWidgetId INTEGER NOT NULL DEFAULT -1, icon BLOB)");
            // Without AUTOINCREMENT, the _id given on insert is kept, so a folder row can reuse
            // its item row's id.
            db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY, title TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
