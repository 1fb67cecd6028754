package com.cyvotor.easyshare.ui.adapter.data;

import com.cyvotor.easyshare.ui.entry.ImageEntry;

import java.util.List;

public class ImageGroup {
    public long title;
    public int type;
    public int spanSize;
    public int count;
    public ImageEntry cover;
    public ImageGroup owner;
    public List<ImageEntry> entries;
    public boolean checked;

    /**
     * Group row (type 0, spanSize 4) that holds its images.
     */
    public ImageGroup(long id, int depth, List<ImageEntry> children) {
        this.type = 0;
        this.title = id;
        this.count = depth;
        this.entries = children;
        this.spanSize = 4;
    }

    /**
     * Child row (type 1, spanSize 1) that points back to its group.
     */
    public ImageGroup(ImageEntry elem, ImageGroup parent) {
        this.type = 1;
        this.cover = elem;
        this.owner = parent;
        this.spanSize = 1;
    }

}
