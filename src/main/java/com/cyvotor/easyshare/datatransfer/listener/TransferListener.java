package com.cyvotor.easyshare.datatransfer.listener;

import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;

/**
 * Watches a receive: the state of each entry of the manifest, the overall progress, and the start
 * and end of the transfer.
 */
public interface TransferListener {

    /**
     * Covers the whole receive; onFileProgress carries the same byte pair for one manifest entry.
     */
    void onProgress(int progress, long receivedBytes, long totalBytes, float speed);

    void onFileStart(FileEntry entry);

    void onFileProgress(FileEntry entry, int progress, long receivedBytes, long totalBytes);

    void onTaskUpdate(ShareResult result);

    void onFileComplete(FileEntry entry);

    void onFileError(FileEntry entry);

    void onFileCancel(FileEntry entry);

    void onTransferStart();

    void onTransferFinish();
}
