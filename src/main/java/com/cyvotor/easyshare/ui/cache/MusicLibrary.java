/*
 * Holds the device's music tracks read from a MediaStore audio cursor, with indexes by artist and
 * by album, plus a selection list supplied from outside. loadSongs clears and rebuilds the track
 * list and both indexes in one pass over the cursor and closes the cursor when done. isLoaded
 * reports a flag set only through setScanned; loading does not set it. removeMissingSongs prunes
 * the selection list given to setData.
 */
package com.cyvotor.easyshare.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.entry.AudioEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MusicLibrary implements Loadable {

    private static volatile MusicLibrary instance;
    private boolean scanned;
    /**
     * getSongs hands out a copy, but loadSongs returns this list itself.
     */
    private List<AudioEntry> songs = new ArrayList<>();
    private List<AudioEntry> selectedSongs = new ArrayList<>();
    /**
     * Keyed by the raw ARTIST and ALBUM strings from the cursor; a null value becomes a null key,
     * which HashMap allows.
     */
    private HashMap<String, List<AudioEntry>> songsByArtist = new HashMap<>();
    private HashMap<String, List<AudioEntry>> songsByAlbum = new HashMap<>();
    private final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    private final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    private MusicLibrary() {}

    public static MusicLibrary getInstance() {
        if (instance == null) {
            synchronized (MusicLibrary.class) {
                if (instance == null) {
                    instance = new MusicLibrary();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isLoaded() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public List<AudioEntry> getSongs() {
        return new ArrayList<>(songs);
    }

    public HashMap<String, List<AudioEntry>> getSingerMap() {
        return songsByArtist;
    }

    public HashMap<String, List<AudioEntry>> getAlbumMap() {
        return songsByAlbum;
    }

    /**
     * Rows are kept only when their size is above 0, the file exists and is readable, and IS_MUSIC
     * is non-zero. Any exception, such as the one getColumnIndexOrThrow raises for a missing
     * DATE_ADDED column, ends the loop but keeps the rows read so far. The finally block closes
     * the cursor in every case.
     */
    public List<AudioEntry> loadSongs(Cursor mCursor, Context mContext) {
        songs.clear();
        songsByAlbum.clear();
        songsByArtist.clear();

        try {
            while (mCursor.moveToNext()) {
                long lSize = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                if (lSize <= 0L) continue;
                int nID = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String strName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String strArtist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String strAlbum = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String strDisplayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                // ALBUM_ID is read with getInt and then widened to long.
                long nAlbumID = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String strPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                boolean doesMusicSongExist = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0;
                long dateAdded = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                File songFile = new File(strPath);
                // The file name from the path becomes the entry's title, so /sdcard/a/b.mp3 gives
                // b.mp3.
                String songTitle = songFile.getName();

                AudioEntry audioEntry = null;
                File file = new File(strPath);
                if (file.exists() && file.canRead()) {
                    audioEntry = new AudioEntry(nID, strName, strAlbum, nAlbumID,
                            strDisplayName, strArtist, duration, lSize, strPath, songTitle, dateAdded);

                    // Rows that pass the file checks but have IS_MUSIC 0 are built and then
                    // dropped.
                    if (doesMusicSongExist) {
                        songs.add(audioEntry);

                        indexByArtist(audioEntry, strArtist);
                        indexByAlbum(audioEntry, strAlbum);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCursor.close();
        }
        return songs;
    }

    /**
     * The first track for an artist creates that artist's list; later tracks are appended to it.
     */
    private void indexByArtist(AudioEntry entry, String strArtist) {
        if (songsByArtist.containsKey(strArtist)) {
            songsByArtist.get(strArtist).add(entry);
        } else {
            List<AudioEntry> mArtistList = new ArrayList<AudioEntry>();
            mArtistList.add(entry);
            songsByArtist.put(strArtist, mArtistList);
        }
    }

    private void indexByAlbum(AudioEntry entry, String strAlbum) {
        if (songsByAlbum.containsKey(strAlbum)) {
            songsByAlbum.get(strAlbum).add(entry);
        } else {
            List<AudioEntry> mAlbumList = new ArrayList<AudioEntry>();
            mAlbumList.add(entry);
            songsByAlbum.put(strAlbum, mAlbumList);
        }
    }

    /**
     * An entry is removed when its path is empty or no file exists there; removal goes through the
     * iterator, so the list can shrink while it is being walked.
     */
    public void removeMissingSongs() {
        if (selectedSongs == null || selectedSongs.isEmpty()) return;
        for (int i = 0; i < selectedSongs.size(); i++) {
            Iterator<AudioEntry> iterator = selectedSongs.iterator();
            while (iterator.hasNext()) {
                AudioEntry entry = iterator.next();
                String path = entry.getPath();
                if (!TextUtils.isEmpty(path)) {
                    File test = new File(path);
                    if (test.exists()) continue;
                }
                iterator.remove();
            }
        }
    }


    public List<AudioEntry> getSelectedSongs() {
        return selectedSongs;
    }

    /**
     * The caller's list is kept as-is, so removeMissingSongs and getSelectedSongs work on that
     * same list.
     */
    public void setData(List<AudioEntry> selectedSongs) {
        this.selectedSongs = selectedSongs;
    }
}
