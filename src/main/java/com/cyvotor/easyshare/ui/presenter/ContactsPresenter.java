/*
 * Loads contacts through a LoaderManager. load starts loader 6 on the fragment's loader manager,
 * and onCreateLoader returns a CursorLoader over the contacts table whose background pass parses
 * the cursor into ContactEntry objects kept in the contacts field. When loading finishes,
 * onContactsLoaded hands that list to the view, which must be a ContactsView.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.cyvotor.easyshare.ui.cache.ContactLoader;
import com.cyvotor.easyshare.ui.entry.ContactEntry;
import com.cyvotor.easyshare.ui.fragment.ContactsFragment;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.ContactsView;

import java.util.List;

/**
 * 联系人逻辑处理
 *
 */
public class ContactsPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {
    private ContactsFragment fragment;
    /**
     * Only the display name and the two photo URIs are requested; no selection or sort order is
     * passed to the loader.
     */
    private String[] projection = {ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.PHOTO_URI};
    private List<ContactEntry> contacts;
    private ContactLoader contactsParser;

    public ContactsPresenter(Context context,ContactsFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        contactsParser = new ContactLoader();
    }

    @Override
    public void load() {
        // initLoader reuses an existing loader with id 6 and delivers its last result if it has
        // one, so repeated load calls do not query again.
        fragment.getLoaderManager().initLoader(6, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, projection, null, null, null) {
            // Parsing happens here, on the loader's background thread, and the cursor is still
            // returned so the loader manages it; a null query result leaves contacts at its
            // previous value.
            public Cursor loadInBackground() {
                Cursor cursor = super.loadInBackground();
                if (cursor == null) {
                    return null;
                }
                contacts = contactsParser.parseContacts(cursor);
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onContactsLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
        ((ContactsView) view).setContacts(contacts);
    }
}
