/*
 * Holds one row of a file-list adapter as a plain mutable record, and each constructor fills a
 * different set of fields and picks a layoutType. One builds an element row under a parent, one a
 * titled group over a list of entries, and one a named row with a path; the progress fields start
 * at Waiting, 0 and 100.
 */
package com.cyvotor.easyshare.ui.adapter.data;

import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;

import java.util.List;

public class AdapterItem {
    public int type;
    public int layoutType;
    public FileEntry entry;
    public String name;
    public AdapterItem parent;
    public String path;
    public List<? extends FileEntry> entries;
    public boolean special;
    public String title;
    public int fileCount;
    /**
     * Only the two group-style constructors set count, so an element row keeps 1.
     */
    public int count = 1;
    public CircleProgressBar.ProgressState state = CircleProgressBar.ProgressState.Waiting;
    public int fileProgress = 0;
    public int imageProgress = 100;

    public AdapterItem(int type, AdapterItem parent, FileEntry elem) {
        this.type = type;
        this.entry = elem;
        this.parent = parent;
        // Only type 2 elements get layoutType 4, the value both other constructors always use;
        // every other element type gets 1.
        if (this.type == 2) {
            this.layoutType = 4;
        } else {
            this.layoutType = 1;
        }
    }

    public AdapterItem(String title, List<? extends FileEntry> entries, int fileCount, int count) {
        this.fileCount = fileCount;
        this.entries = entries;
        this.count = count;
        this.type = 1;
        this.title = title;

        layoutType = 4;
    }

    public AdapterItem(String title, String path, int count) {
        this.type = 0;
        this.count = count;
        this.name = title;
        this.path = path;

        this.layoutType = 4;
    }

}
