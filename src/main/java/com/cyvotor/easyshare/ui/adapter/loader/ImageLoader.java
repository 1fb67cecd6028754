/*
 * Queries external MediaStore images whose MIME type is one of four listed formats, oldest
 * modification first. On each background load it passes the cursor to the ImageIndex registered
 * through create, then returns the same cursor. The ImageIndex sits in a static field that create
 * overwrites, so create must run before a load, and the latest call applies to every instance.
 */
package com.cyvotor.easyshare.ui.adapter.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.cache.ImageIndex;

public class ImageLoader extends CursorLoader {
    public static String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED};
    /**
     * Four mime_type=? clauses joined by or, one for each entry of selectionArgs. Adding a format
     * means adding both a clause and an argument in matching order.
     */
    public static String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";
    public static String[] selectionArgs = new String[]{
            "image/jpeg",
            "image/png",
            "image/gif",
            "image/bmp"
    };
    /**
     * Sorts ascending on DATE_MODIFIED, so the oldest images come first in the cursor.
     */
    public static String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " asc";
    public static int mediaType;
    private static ImageIndex callback;

    public static ImageLoader create(ImageIndex index) {
        callback = index;
        return new ImageLoader(TransferApplication.getAppContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    public ImageLoader(Context context) {
        super(context);
    }

    public ImageLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        // The index reads the cursor here, still on the worker thread, before the same cursor
        // object goes back to the loader framework.
        callback.loadFromCursor(cursor);
        return cursor;
    }
}
