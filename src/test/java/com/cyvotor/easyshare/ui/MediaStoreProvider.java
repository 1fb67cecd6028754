package com.cyvotor.easyshare.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Stands in for the platform's media store, which Robolectric does not have: one SQLite table of
 * files, read and written through the "external" images, video, audio and files URIs the way the
 * media provider serves them (media_type 1, 3 and 2; the files URI holds every row).
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory and belongs to this provider, so every test starts with no
        // rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files(_id integer primary key, _data text, _display_name text, title text,"
                + " title_key text, mime_type text, _size integer, date_added integer, date_modified integer,"
                + " duration integer, artist text, album text, album_id integer, is_music integer, media_type integer)");
        return true;
    }

    private static Integer mediaType(Uri uri) {
        // Segment 1 of "external/images/media" is the kind. "external/file" gives "file", which
        // maps to null, so no filter applies.
        String kind = uri.getPathSegments().get(1);
        return kind.equals("images") ? Integer.valueOf(1) : kind.equals("audio") ? Integer.valueOf(2)
                : kind.equals("video") ? Integer.valueOf(3) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only URIs ending in media or file are served.
        if (!uri.getLastPathSegment().equals("media") && !uri.getLastPathSegment().equals("file")) {
            return null; // thumbnails and the rest: nothing stored
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        Integer type = mediaType(uri);
        if (type != null) {
            // appendWhere is ANDed with the caller's selection.
            builder.appendWhere("media_type=" + type);
        }
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        Integer type = mediaType(uri);
        // Rows inserted through the files URI get type 0, so only the files URI returns them.
        row.put("media_type", type == null ? 0 : type);
        // title_key is the plain title, so sorting by it follows the title.
        row.put("title_key", values.getAsString("title"));
        // When db.insert fails, it returns -1, which ends up as the id in the returned URI.
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public String getType(Uri uri) {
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
