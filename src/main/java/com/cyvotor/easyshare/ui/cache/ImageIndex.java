/*
 * Holds a process-wide index of media entries read from a content cursor, grouped three ways: by a
 * normalized date key, by parent directory path, and by modified time. loadFromCursor fills the
 * flat list and the date and directory groups, while reload and setSource rebuild only the
 * modified-time groups. toGroups turns any of the sparse-array groupings into a flat
 * header-then-items list, sorting each group's entries newest first in place. The getters hand out
 * the live maps, so callers share this state and can change it.
 */
package com.cyvotor.easyshare.ui.cache;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.adapter.data.ImageGroup;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.util.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ImageIndex implements Loadable {
    private static volatile ImageIndex instance;
    /**
     * Keyed by the normalized date computed in loadFromCursor; each list holds the entries that
     * share that key.
     */
    private LongSparseArray<List<ImageEntry>> dateGroups = new LongSparseArray<>();
    /**
     * Keyed by modified time and filled only through setSource, so it stays empty until setSource
     * or reload has run with entries.
     */
    private LongSparseArray<List<ImageEntry>> bucketGroups = new LongSparseArray<>();
    /**
     * Keyed by parent directory path, with each list in cursor order.
     */
    private HashMap<String, List<ImageEntry>> pathGroups = new HashMap<>();
    private List<ImageEntry> entries = new ArrayList<>();
    private List<ImageEntry> selected = new ArrayList<>();
    private boolean loaded;

    /**
     * Lazy double-checked singleton; the volatile field makes a thread that sees a non-null
     * instance also see it fully constructed.
     */
    public static ImageIndex getInstance() {
        if (instance == null) {
            synchronized (ImageIndex.class) {
                if (instance == null) {
                    instance = new ImageIndex();
                }
            }
        }
        return instance;
    }

    /**
     * Walks from the highest index down, and LongSparseArray keeps keys ascending, so the largest
     * key comes first. Each group adds one header row with its count, then one row per entry that
     * points back to that header. Example: key 100 with two entries and key 200 with one give
     * [header 200, its entry, header 100, entry, entry]. Null lists are skipped, and an empty list
     * yields a header with count zero.
     */
    public List<ImageGroup> toGroups(LongSparseArray<List<ImageEntry>> targetSparseArray) {
        List<ImageGroup> groups = new ArrayList<>();
        for (int i = targetSparseArray.size() - 1; i >= 0; i--) {
            long id = targetSparseArray.keyAt(i);
            List<ImageEntry> entries = targetSparseArray.valueAt(i);
            if (entries != null) {
                // Sorts the stored list itself, so the new order stays in the index after this
                // call.
                sortByDateDesc(entries);
                ImageGroup group = new ImageGroup(id, entries.size(), entries);
                groups.add(group);
                for (ImageEntry entry : entries) {
                    groups.add(new ImageGroup(entry, group));
                }
            }
        }
        return groups;
    }

    /**
     * Newest dateTaken comes first, and null entries sort ahead of non-null ones. Example: dates
     * 3, null, 5 sort to null, 5, 3.
     */
    private void sortByDateDesc(List<ImageEntry> entries) {
        Collections.sort(entries, new Comparator<ImageEntry>() {
            @Override
            public int compare(ImageEntry imageEntry, ImageEntry t1) {
                return compareByDate(imageEntry, t1);
            }

            public int compareByDate(ImageEntry lhs, ImageEntry rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                }
                if (lhs == null) {
                    return -1;
                }
                if (rhs == null) {
                    return 1;
                }
                if (lhs.getDateTaken() > rhs.getDateTaken()) {
                    return -1;
                } else if (lhs.getDateTaken() < rhs.getDateTaken()) {
                    return 1;
                }
                return 0;
            }

        });
    }


    public HashMap<String, List<ImageEntry>> getFolderMap() {
        return pathGroups;
    }

    public LongSparseArray<List<ImageEntry>> getFolderImages() {
        return bucketGroups;
    }

    public LongSparseArray<List<ImageEntry>> getAllImages() {
        return dateGroups;
    }

    /**
     * Collects each entry of the modified-time groups whose path is non-empty and still exists on
     * disk, then rebuilds those groups from that list. Entries with an empty path or a deleted
     * file drop out, and the date and directory groups are left as they were.
     */
    public void reload() {
        List<ImageEntry> pruned = new ArrayList<>();
        for (int i = 0; i < bucketGroups.size(); i++) {
            long id = bucketGroups.keyAt(i);
            List<ImageEntry> entries = bucketGroups.get(id);
            if (entries != null && !entries.isEmpty()) {
                for (ImageEntry entry : entries) {
                    String path = entry.getPath();
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        pruned.add(entry);
                    }
                }
            }
        }
        setSource(pruned);
    }

    /**
     * Clears the modified-time groups first, so the result reflects only the given list; entries
     * with equal modified time share one list in input order.
     */
    public void setSource(List<ImageEntry> pruned) {
        bucketGroups.clear();
        for (ImageEntry entry : pruned) {
            this.addToGroup(entry, entry.getModifiedTime(), bucketGroups);
        }
    }

    /**
     * A copy, so callers can't change the index's list through it; the entries themselves are
     * shared.
     */
    public List<ImageEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * Clears the flat list and the date and directory groups, but not the modified-time groups.
     * Rows with size zero or less and files that are missing or unreadable are skipped. An
     * exception stops the loop but keeps the rows read so far, and the cursor is closed either
     * way. The returned list is the internal one, not a copy.
     */
    public List<ImageEntry> loadFromCursor(Cursor cursor) {
        entries.clear();
        dateGroups.clear();
        pathGroups.clear();

        try {
            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                if (size <= 0) {
                    continue;
                }

                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                File file = new File(path);

                if (file.exists() && file.canRead()) {
                    String dir = file.getParentFile().getPath();
                    String name = file.getName();

                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                    // The normalized value becomes the date-group key, and both it and the raw
                    // value are stored in the entry.
                    long takenDate = FormatUtils.normalizeDate(date);

                    ImageEntry entry = new ImageEntry(
                            id, title, displayName, mime, path, dir, name, size, takenDate, date
                    );
                    entries.add(entry);
                    addToGroup(entry, takenDate, dateGroups);
                    addToPathGroup(entry, dir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return entries;
    }

    /**
     * Appends the entry to the directory's list, or starts a new list on the first entry seen for
     * that directory.
     */
    private void addToPathGroup(ImageEntry entry, String dir) {
        if (pathGroups.containsKey(dir)) {
            List<ImageEntry> exists = pathGroups.get(dir);
            if (exists != null) {
                exists.add(entry);
            }
        } else {
            List<ImageEntry> entries = new ArrayList<>();
            entries.add(entry);
            pathGroups.put(dir, entries);
        }
    }

    /**
     * Same append-or-create rule, for any sparse array keyed by a long id.
     */
    private void addToGroup(ImageEntry entry, long groupId, LongSparseArray<List<ImageEntry>> targetSparseArray) {
        if (targetSparseArray.containsKey(groupId)) {
            List<ImageEntry> exists = targetSparseArray.get(groupId);
            if (exists != null) {
                exists.add(entry);
            }
        } else {
            List<ImageEntry> entries = new ArrayList<>();
            entries.add(entry);
            targetSparseArray.put(groupId, entries);
        }
    }

    @Override
    public boolean isLoaded() {
        // Returns the flag set by setScanned.
        return loaded;
    }

    public void setScanned(boolean loaded) {
        this.loaded = loaded;
    }

    public void setData(List<ImageEntry> selected) {
        this.selected = selected;
    }
}
