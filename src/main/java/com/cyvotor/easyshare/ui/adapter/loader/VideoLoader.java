/*
 * Queries external MediaStore videos whose MIME type matches any of sixteen listed types, oldest
 * modification first. On each background load it passes the cursor and the application context to
 * the VideoIndex registered through create, then returns the same cursor. The VideoIndex is held
 * in a static field that each create call overwrites, so all instances report to the last one
 * registered.
 */
package com.cyvotor.easyshare.ui.adapter.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.cache.VideoIndex;

public class VideoLoader extends CursorLoader {
    public static String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Video.Media.DURATION, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.ALBUM, MediaStore.Files.FileColumns.DATE_ADDED};
    /**
     * Sixteen mime_type=? clauses joined by or, matching the sixteen entries of selectionArgs
     * position by position. The two counts must stay equal for the arguments to bind, so add or
     * remove a type in both places together.
     */
    public static String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or "
            + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or "
            + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
            + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or "
            + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or "
            + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or "
            + MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";
    /**
     * The list includes audio/x-pn-realaudio among the video types. The trailing comma in the
     * initializer adds no element, so the count stays at sixteen.
     */
    public static String[] selectionArgs = new String[]{"video/mp4", "video/3gpp", "video/x-msvideo", "video/mpeg", "video/ogg", "audio/x-pn-realaudio", "video/x-flv",
            "video/x-ms-wmv", "video/jpeg","video/jpm","video/mj2","video/x-matroska","video/avi","video/flv","video/mp2ts", "video/quicktime",};
    /**
     * Ascending order puts the oldest modified video first. A column does not have to be in the
     * projection to be used for sorting.
     */
    public static String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " asc";
    public static int mediaType = 1;
    private static VideoIndex callback;

    public static VideoLoader create(VideoIndex index) {
        callback = index;
        return new VideoLoader(TransferApplication.getAppContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    public VideoLoader(Context context) {
        super(context);
    }

    public VideoLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        // This runs only for a non-null cursor and happens on the worker thread, before the loader
        // delivers the cursor.
        callback.loadFromCursor(cursor, TransferApplication.getAppContext());
        return cursor;
    }
}
