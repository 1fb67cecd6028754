/*
 * Adapts Android's ContentObserver to ContentChangeListener, forwarding every onChange to the
 * listener when one is set.
 */
package com.cyvotor.easyshare.ui.observers;

import android.database.ContentObserver;

/**
 * 内容变更监听
 *
 */
public class ContentChangeObserver extends ContentObserver {
    private ContentChangeListener listener;

    public ContentChangeObserver() {
        // A null Handler makes onChange run on the thread that delivers the notification rather
        // than the main thread.
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    public void setListener(ContentChangeListener listener) {
        this.listener = listener;
    }
}
