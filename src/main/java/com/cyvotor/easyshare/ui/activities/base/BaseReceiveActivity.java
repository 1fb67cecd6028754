/*
 * Registers the screen as a transfer listener with the TransferCallbackManager singleton from
 * onCreate until onDestroy, and gives every TransferListener callback an empty body so subclasses
 * override only the events they handle.
 */
package com.cyvotor.easyshare.ui.activities.base;

import android.os.Bundle;

import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.datatransfer.listener.TransferListener;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;

public class BaseReceiveActivity extends BaseActivity implements TransferListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加页面传输监听
        TransferCallbackManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering mirrors the registration in onCreate; a listener left in the singleton
        // would keep receiving transfer events for a destroyed screen.
        TransferCallbackManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * The empty defaults from here on do nothing, so any event a subclass does not override is
     * simply dropped.
     */
    @Override
    public void onProgress(int progress, long receivedBytes, long totalBytes, float speed) {

    }

    @Override
    public void onFileStart(FileEntry fileEntry) {

    }

    @Override
    public void onFileProgress(FileEntry fileEntry, int progress, long receivedBytes, long totalBytes) {

    }

    @Override
    public void onTaskUpdate(ShareResult taskRecord) {

    }

    @Override
    public void onFileComplete(FileEntry fileEntry) {

    }

    @Override
    public void onFileError(FileEntry fileEntry) {

    }

    @Override
    public void onFileCancel(FileEntry fileEntry) {

    }

    @Override
    public void onTransferStart() {

    }

    @Override
    public void onTransferFinish() {

    }
}
