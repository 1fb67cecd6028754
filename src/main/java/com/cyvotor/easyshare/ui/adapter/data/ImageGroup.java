package com.cyvotor.easyshare.ui.adapter.data;

import com.cyvotor.easyshare.ui.entry.ImageEntry;

import java.util.List;

public class ImageGroup {
    public long id;
    public int type;
    public int layoutType;
    public int depth;
    public ImageEntry entry;
    public ImageGroup parent;
    public List<ImageEntry> children;
    public boolean selected;

    /**
     * Group row (type 0, layoutType 4) that holds its images.
     */
    public ImageGroup(long id, int depth, List<ImageEntry> children) {
        this.type = 0;
        this.id = id;
        this.depth = depth;
        this.children = children;
        this.layoutType = 4;
    }

    /**
     * Child row (type 1, layoutType 1) that points back to its group.
     */
    public ImageGroup(ImageEntry elem, ImageGroup parent) {
        this.type = 1;
        this.entry = elem;
        this.parent = parent;
        this.layoutType = 1;
    }

}
