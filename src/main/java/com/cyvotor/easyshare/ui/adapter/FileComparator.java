/*
 * Orders file entries by display name, ignoring case, and breaks ties between exactly equal names
 * by the numeric fileId. The raw compare casts both arguments to FileEntry, so other object types
 * throw ClassCastException.
 */
package com.cyvotor.easyshare.ui.adapter;

import com.cyvotor.easyshare.ui.entry.FileEntry;

import java.util.Comparator;

public class FileComparator implements Comparator {
    public FileComparator() {

    }

    @Override
    public int compare(Object o, Object o2) {
        return compareEntries((FileEntry) o, (FileEntry) o2);
    }

    public int compareEntries(FileEntry entry1, FileEntry entry2) {
        if (entry1 == null && entry2 == null) {
            return 0;
        }
        if (entry1 == null || entry2 == null) {
            return 1;
        }

        String key1 = entry1.getDisplayName();
        String key2 = entry2.getDisplayName();
        if (key1 == null || key2 == null) {
            return 1;
        }

        if (key1.equals(key2)) {
            // With equal names, the larger fileId sorts after. For example, ids 7 and 3 give 1, so
            // the entry with id 7 comes second.
            if (entry1.fileId - entry2.fileId > 0L) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return entry1.getDisplayName().toLowerCase().compareTo(entry2.getDisplayName().toLowerCase());
        }
    }
}
