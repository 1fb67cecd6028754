/*
 * Bundles a titled group of entries: a LongSparseArray from long keys to entry lists, a group
 * type, and optionally a map from string keys to entries. Both structures are kept by reference,
 * so the group reflects later changes their owner makes. The three-argument constructor leaves the
 * map null.
 */
package com.cyvotor.easyshare.ui.entry;

import android.support.v4.util.LongSparseArray;

import java.util.List;
import java.util.Map;

public class EntryGroup {
    private int groupType = 1;
    private LongSparseArray<List<? extends FileEntry>> groupedEntries;
    private Map<String, FileEntry> entryMap;
    private String title;

    public EntryGroup(LongSparseArray<List<? extends FileEntry>> groupedEntries, int groupType, String title) {
        this.groupedEntries = groupedEntries;
        this.groupType = groupType;
        this.title = title;
    }

    public EntryGroup(LongSparseArray<List<? extends FileEntry>> groupedEntries, int groupType,
                      String title, Map<String, FileEntry> entryMap) {
        // Chains to the shorter constructor so both set the same base fields before the map is
        // added.
        this(groupedEntries, groupType, title);
        this.entryMap = entryMap;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public LongSparseArray<List<? extends FileEntry>> getGroupedEntries() {
        return groupedEntries;
    }

    public Map<String, FileEntry> getEntryMap() {
        return entryMap;
    }
}
