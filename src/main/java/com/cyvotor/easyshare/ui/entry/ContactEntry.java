/*
 * Represents a contact as a CONTACT-typed entry, with a display name and a one-character sort
 * initial derived from its name. Equality between contacts rests on the index alone.
 */
package com.cyvotor.easyshare.ui.entry;

import com.cyvotor.easyshare.model.TransferDefs;

public class ContactEntry extends FileEntry {

    private char initial;
    private String name;

    /**
     * Takes the first character: a Latin letter becomes upper case, anything else becomes '#'; for
     * example, "bob" gives 'B' and "3M" gives '#'. A null or empty name throws.
     */
    public void setName(String name) {
        this.name = name;
        String initial = name.substring(0, 1);
        if (initial.matches("[A-Za-z]")) {
            this.initial = initial.toUpperCase().charAt(0);
        } else {
            this.initial = '#';
        }
    }

    public ContactEntry(String path, String parent, String displayName) {
        this.displayName = displayName;
        this.parentPath = parent;
        this.path = path;
        fileType = TransferDefs.FileType.CONTACT;
    }

    public ContactEntry() {

    }

    public char getInitial() {
        return initial;
    }

    @Override
    public boolean equals(Object obj) {
        // Two contacts with the same index are equal whatever their path or name; any other object
        // falls back to identity comparison.
        if (obj instanceof ContactEntry) {
            return this.getIndex() == ((ContactEntry) obj).getIndex();
        }
        return super.equals(obj);
    }
}
