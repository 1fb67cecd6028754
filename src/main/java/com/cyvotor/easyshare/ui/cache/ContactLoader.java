/*
 * Turns a contacts cursor into ContactEntry objects, reading each row's display name, thumbnail
 * URI and photo URI and normalizing the name through ImageUtils. Results accumulate in one list
 * owned by the loader.
 */
package com.cyvotor.easyshare.ui.cache;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.cyvotor.easyshare.ui.entry.ContactEntry;
import com.cyvotor.easyshare.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  联系人文件加载器
 */
public class ContactLoader implements Loadable {
    /**
     * Never cleared, so a second parseContacts call returns the rows of both cursors in this same
     * list.
     */
    private List<ContactEntry> contacts = new ArrayList<>();

    public ContactLoader() {
    }

    /**
     * Returns null for a null cursor. Any other cursor is closed in every case. An exception, such
     * as a missing column giving index -1, ends the loop but keeps the rows read so far.
     */
    public List<ContactEntry> parseContacts(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String thumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                String originalPhotoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                ContactEntry entry = new ContactEntry(originalPhotoUri, thumbnailUri, displayName);
                entry.setName(ImageUtils.normalizeName(entry.getDisplayName()));

                contacts.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return contacts;
    }

    @Override
    public boolean isLoaded() {
        // Always false, whatever has been parsed.
        return false;
    }
}
