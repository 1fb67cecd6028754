package com.cyvotor.easyshare.ui.adapter.base;

import com.cyvotor.easyshare.ui.entry.FileEntry;

/**
 * Callbacks for user actions on a single transfer entry.
 */
public interface TransferActionListener {

    void onStart(FileEntry entry);

    void onPause(FileEntry entry);

    void onResume(FileEntry entry);

    void onOpen(FileEntry entry);

    void onShare(FileEntry entry);

    void onDelete(FileEntry entry);

    void onCancel(FileEntry entry);

}
