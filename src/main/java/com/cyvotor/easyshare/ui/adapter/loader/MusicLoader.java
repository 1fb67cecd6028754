/*
 * Loads every row of the external MediaStore audio table, ordered by the title_key column, with
 * title, artist, album, duration, size, path and is_music columns. On the background load it
 * passes the cursor and the application context to the MusicLibrary registered through create. The
 * library reference is static, so each create call replaces it for all instances.
 */
package com.cyvotor.easyshare.ui.adapter.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.cache.MusicLibrary;

public class MusicLoader extends CursorLoader {
    public static String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE,MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Files.FileColumns.SIZE, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Files.FileColumns.DATE_ADDED};
    public static int mediaType = 2;
    private static MusicLibrary callback;

    public static MusicLoader create(MusicLibrary library) {
        callback = library;
        // There is no selection, so audio rows that are not music come back too; IS_MUSIC is only
        // fetched as a column.
        return new MusicLoader(TransferApplication.getAppContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, "title_key");
    }

    public MusicLoader(Context context) {
        super(context);
    }

    public MusicLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        // A null cursor skips this call. Otherwise the library reads the cursor on the worker
        // thread before it is returned.
        callback.loadSongs(cursor, TransferApplication.getAppContext());
        return cursor;
    }
}
