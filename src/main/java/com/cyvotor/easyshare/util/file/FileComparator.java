package com.cyvotor.easyshare.util.file;

import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;

import java.util.Comparator;

/**
 * Orders LayoutElementParcelable items by folder placement first, then by the selected field.
 * direction is 1 for ascending and -1 for descending.
 */
public class FileComparator implements Comparator {

    /**
     * 0 puts folders first, 1 puts files first, any other value mixes them.
     */
    private int folderMode = 0;
    private int direction = 1;
    private int sortField = 0;

    public FileComparator(int folderMode, int sortField, int direction) {
        this.folderMode = folderMode;
        this.direction = direction;
        this.sortField = sortField;
    }

    private boolean isFolder(LayoutElementParcelable s) {
        return s.isDirectory;
    }

    /**
     * A name without a dot yields the whole name lowercased, e.g. "README" gives "readme".
     */
    private static String getExtension(String name) {
        return name.substring(name.lastIndexOf(".") + 1).toLowerCase();
    }

    @Override
    public int compare(Object s0, Object s1) {
        return compareItems((LayoutElementParcelable) s0, (LayoutElementParcelable) s1);
    }

    public int compareItems(LayoutElementParcelable s0, LayoutElementParcelable s1) {
        if (folderMode == 0) { // Folders first
            if (isFolder(s0) && !isFolder(s1)) {
                return -1;
            } else if (isFolder(s1) && !isFolder(s0)) {
                return 1;
            }
        } else if (folderMode == 1) { // Files first
            if (isFolder(s0) && !isFolder(s1)) {
                return 1;
            } else if (isFolder(s1) && !isFolder(s0)) {
                return -1;
            }
        }

        if (sortField == 0 /* Name */) {
            return (direction * s0.title.compareToIgnoreCase(s1.title));
        } else if (sortField == 1 /* Size */) {
            return (direction * Long.valueOf(s0.size).compareTo(Long.valueOf(s1.size)));
        } else if (sortField == 2 /* Date */) {
            // Date ordering applies only when both are files; two folders are ordered by
            // name, always ascending regardless of direction, and a folder precedes a file.
            if (!s0.isDirectory && !s1.isDirectory) {
                return (direction * Long.valueOf(s0.modifiedTime).compareTo(Long.valueOf(s1.modifiedTime)));
            } else if (s0.isDirectory && s1.isDirectory) {
                return (s0.title.compareToIgnoreCase(s1.title));
            } else {
                return s0.isDirectory ? -1 : 1;
            }
        } else if (sortField == 3 /* Type */) {
            // Type ordering compares extensions, falling back to name on equal extensions; pairs
            // of folders use ascending name order, and a folder precedes a file.
            if (!s0.isDirectory && !s1.isDirectory) {
                String ext0 = getExtension(s0.title);
                String ext1 = getExtension(s1.title);
                int retval = (direction * ext0.compareTo(ext1));

                if (retval == 0) {
                    retval = (direction * s0.title.compareToIgnoreCase(s1.title));
                }

                return retval;
            } else if (s0.isDirectory && s1.isDirectory) {
                return (s0.title.compareToIgnoreCase(s1.title));
            } else {
                return s0.isDirectory ? -1 : 1;
            }
        } else {
            // Unknown sort fields treat all remaining items as equal.
            return 0;
        }
    }
}
