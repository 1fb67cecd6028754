package com.cyvotor.easyshare.ui.entry;

import android.support.v4.util.LongSparseArray;

import java.util.List;

/**
 * One history record group: the files received at one time, keyed by file type ordinal, with the
 * formatted date and the joined sender names as title.
 */
public class CategorizedEntry {
    private LongSparseArray<List<FileEntry>> filesByType;
    private String date;
    private String title;

    @SuppressWarnings("unchecked")
    public CategorizedEntry(LongSparseArray<List<? extends FileEntry>> filesByType, String date, String title) {
        // The raw cast relabels the lists as List<FileEntry> without copying them. getFilesByType
        // returns this same map object.
        this.filesByType = (LongSparseArray) filesByType;
        this.date = date;
        this.title = title;
    }

    public LongSparseArray<List<FileEntry>> getFilesByType() {
        return filesByType;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
