/*
 * Holds a process-wide list of videos read from a media cursor, grouped by parent directory, plus
 * a separate selection list. loadFromCursor rebuilds the list and the groups and calls
 * getThumbnailPath for every kept row to look up a thumbnail file. The selection is set by
 * setData, read by getFolderVideos and pruned of vanished files by removeMissingVideos, all on the
 * caller's own list object. The directory map is returned live, while getVideos returns a copy.
 */
package com.cyvotor.easyshare.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.entry.VideoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoIndex implements Loadable {
    private static volatile VideoIndex instance;
    /**
     * Keyed by each video's parent directory path, with each list in cursor order.
     */
    private HashMap<String, List<VideoEntry>> pathGroups = new HashMap<>();
    private List<VideoEntry> videos = new ArrayList<>();
    private List<VideoEntry> selected = new ArrayList<>();
    public boolean loaded;
    /**
     * Columns read from the thumbnail table: the row id and the file path.
     */
    private String[] projection = {MediaStore.Video.Thumbnails._ID,
            MediaStore.Video.Thumbnails.DATA
    };

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private VideoIndex() {
    }

    /**
     * Double-checked lazy singleton; volatile makes the published instance fully constructed for
     * other threads.
     */
    public static VideoIndex getInstance() {
        if (instance == null) {
            synchronized (VideoIndex.class) {
                if (instance == null) {
                    instance = new VideoIndex();
                }
            }
        }
        return instance;
    }

    public HashMap<String, List<VideoEntry>> getFolderMap() {
        return pathGroups;
    }

    public List<VideoEntry> getVideos() {
        return new ArrayList<>(videos);
    }

    /**
     * Clears videos and pathGroups before reading. Rows with a size of zero or less are skipped, as
     * are missing or unreadable files. Each kept row costs one extra thumbnail query. An exception
     * ends reading but keeps the rows added so far. The cursor is always closed, and the returned
     * list is the internal one, not a copy.
     */
    public List<VideoEntry> loadFromCursor(Cursor cursor, Context context) {
        videos.clear();
        pathGroups.clear();

        try {
            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                if (size <= 0) {
                    continue;
                }

                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File file = new File(path);

                if (file.exists() && file.canRead()) {
                    String name = file.getName();
                    // Duration is read as an int and then widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String thumbnail = getThumbnailPath(context, id);

                    // The added date becomes the entry's created date.
                    long createdDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));

                    VideoEntry video = new VideoEntry(id, title, album, artist, displayName, mime, path, thumbnail,
                            name, size, duration, createdDate);
                    videos.add(video);
                    addToPathGroup(path, video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return videos;
    }

    /**
     * Derives the directory from the path again and appends the video to its list, or creates one.
     * Returns true when the directory already had a list and false when this call created it.
     */
    private boolean addToPathGroup(String path, VideoEntry video) {
        File file = new File(path);
        String dir = file.getParentFile().getPath();
        if (pathGroups.containsKey(dir)) {
            List<VideoEntry> exists = pathGroups.get(dir);
            exists.add(video);
            return true;
        } else {
            List<VideoEntry> videos = new ArrayList<>();
            videos.add(video);
            pathGroups.put(dir, videos);
        }
        return false;
    }

    /**
     * Removes, in place, entries of the selected list whose path is empty or no longer exists. The
     * list is the one given to setData, so the caller sees the removals. A null or empty
     * selection returns at once.
     */
    public void removeMissingVideos() {
        if (selected == null || selected.isEmpty()) {
            return;
        }
        for (int k = 0; k < selected.size(); k++) {
            for (Iterator<VideoEntry> it = selected.iterator(); it.hasNext(); ) {
                VideoEntry video = it.next();
                String path = video.getPath();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    continue;
                }
                it.remove();
            }
        }
    }

    /**
     * Queries the thumbnail table for rows whose video id matches, with the id passed as a bound
     * argument. When several rows match, the last one read wins; a null cursor, no rows or an
     * exception leave pathString at its initial value. The cursor is closed in every case.
     */
    private String getThumbnailPath(Context context, int videoId) {
        String pathString = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{"" + videoId},
                    null);
            if (cursor == null) {
                return pathString;
            }
            while (cursor.moveToNext()) {
                pathString = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pathString;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public void setScanned(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Returns the selection list itself, which is null if setData was given null.
     */
    public List<VideoEntry> getFolderVideos() {
        return selected;
    }

    /**
     * Stores the given list itself, so removeMissingVideos later edits the caller's object.
     */
    public void setData(List<VideoEntry> selected) {
        this.selected = selected;
    }
}
