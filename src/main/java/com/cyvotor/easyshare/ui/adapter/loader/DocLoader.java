/*
 * Builds a CursorLoader over every row of the external MediaStore files table, with no selection
 * or sort order. On the background load it hands the cursor to the MediaLoader given to create,
 * then returns that same cursor to the loader framework. create stores the MediaLoader in a static
 * field, so the most recent create call decides where every DocLoader instance reports.
 */
package com.cyvotor.easyshare.ui.adapter.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.cache.MediaLoader;

public class DocLoader extends CursorLoader{
    public static String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED};
    private static MediaLoader callback;

    public static DocLoader create(MediaLoader mediaLoader) {
        callback = mediaLoader;
        return new DocLoader(TransferApplication.getAppContext(), MediaStore.Files.getContentUri("external"), projection, null, null, null);
    }

    public DocLoader(Context context) {
        super(context);
    }

    public DocLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        // Runs on the loader's worker thread. A null cursor returns early, so the MediaLoader is
        // skipped.
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        callback.loadFiles(cursor);
        return cursor;
    }
}
