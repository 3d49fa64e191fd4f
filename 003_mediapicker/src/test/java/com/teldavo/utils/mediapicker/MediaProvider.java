/*
 * Content provider for tests that answers the pickers' MediaStore queries. onCreate builds a files
 * table in an in-memory SQLite database, and add inserts one row per path. query rewrites the
 * selection from the URI before reading that table. call registers a path and answers with its new
 * content URI, and fileOf maps such a URI back to the stored path, so a test can follow a
 * capture's output from URI to file.
 */
package com.teldavo.utils.mediapicker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

/**
 * The host's part: a "media" provider over an in-memory table, with the MediaStore columns the
 * pickers ask for. Images, video and audio URIs see rows of their media type; the files URI sees
 * every row; a URI that ends in an id sees that row.
 */
public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, gone when the provider is.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " date_added INTEGER, media_type INTEGER, mime_type TEXT, parent INTEGER)");
        return true;
    }

    public long add(String path, int mediaType, long dateAdded) {
        ContentValues row = new ContentValues();
        // "/sdcard/DCIM/a.b.jpg" gives display name "a.b.jpg" and title "a.b"; only the last
        // extension is stripped.
        String name = path.substring(path.lastIndexOf('/') + 1);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
        // Every row gets the same MIME type and parent 0, whatever its media type.
        row.put(MediaStore.Files.FileColumns.PARENT, 0);
        return db.insert("files", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // A numeric last segment replaces any caller selection with an id match: ".../files/7"
        // selects only _id 7.
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // The type comes from a substring of the URI path; anything else, such as the files URI,
        // keeps 0 and sees every row, including the MEDIA_TYPE_NONE rows added by call.
        int type = path.contains("/images/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : path.contains("/audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : 0;
        if (type != 0) {
            // An images query with "date_added>?" and args {"100"} becomes "media_type=? AND
            // (date_added>?)" with args {"1", "100"}; the type argument always comes first to
            // match the first placeholder.
            selection = "media_type=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            String[] args = {String.valueOf(type)};
            if (selectionArgs != null) {
                args = Arrays.copyOf(args, 1 + selectionArgs.length);
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Scanning a file (the platform does it for a file:// EXTRA_OUTPUT before a capture starts)
     * lists it and answers with its content URI, the capture's EXTRA_OUTPUT.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // method and extras are not read; arg is taken as the path.
        add(arg, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, 0);
        // Rows are never deleted here, so max(_id) is the row just inserted.
        Cursor row = db.rawQuery("SELECT max(_id) FROM files", null);
        row.moveToFirst();
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), row.getLong(0)));
        row.close();
        return out;
    }

    public File fileOf(Uri uri) {
        Cursor row = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        return file;
    }

    @Override
    public String getType(Uri uri) {
        // The provider is read-only apart from add and call: the remaining operations change
        // nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
