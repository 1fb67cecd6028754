package com.cyvotor.easyshare.ui.entry;

/**
 * One cell of the explore grid: its title with the file count, its icon and the kinds of files
 * it holds.
 */
public class ExploreEntry {
    private String name;
    /**
     * A drawable resource id, which ExploreAdapter passes to setImageResource.
     */
    private int icon;
    private String kind;

    public ExploreEntry(String name, int icon, String kind) {
        this.name = name;
        this.icon = icon;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getKind() {
        return kind;
    }
}
