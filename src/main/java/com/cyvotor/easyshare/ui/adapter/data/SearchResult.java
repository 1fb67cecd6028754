package com.cyvotor.easyshare.ui.adapter.data;

import com.cyvotor.easyshare.ui.entry.FileEntry;

import java.util.List;

/**
 * A search row. The name constructor makes a group (type 0, spanSize 4) holding its entries.
 */
public class SearchResult {
    public int type;
    public int spanSize;
    public FileEntry entry;
    public String name;
    public SearchResult parent;
    public List<? extends FileEntry> entries;
    public int count;

    public SearchResult(String name, int count, List<? extends FileEntry> entries) {
        this.type = 0;
        this.name = name;
        this.count = count;
        this.entries = entries;
        this.spanSize = 4;
    }

    /**
     * The element constructor uses the given type. Only type 1 gets spanSize 1, and every other
     * type gets 4.
     */
    public SearchResult(FileEntry elem, SearchResult parent, int type) {
        this.type = type;
        this.entry = elem;
        this.parent = parent;
        if (this.type == 1) {
            this.spanSize = 1;
        } else {
            this.spanSize = 4;
        }
    }

}
