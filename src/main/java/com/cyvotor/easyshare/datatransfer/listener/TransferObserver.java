package com.cyvotor.easyshare.datatransfer.listener;

import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;

/**
 * Watches a send: the state of each selected entry, the overall progress, and the end with the
 * totals.
 */
public interface TransferObserver {

    void onPause();

    void onResume();

    void onCancel();

    void onSendEnd(ShareResult result);

    void onEntryProgress(FileEntry entry, int progress, long sentBytes, long totalBytes);

    /**
     * Covers the whole send; onEntryProgress gives the same figures for one selected entry.
     */
    void onProgressReport(int progress, long sentBytes, long totalBytes, float speed);

    void onEntryStart(FileEntry entry);

    void onEntryFinished(FileEntry entry);

    void onEntryFailed(FileEntry entry);

    void onEntryCancelled(FileEntry entry);
}
