/*
 * Base for send-side presenters. It holds the attached view and a context, and gives empty bodies
 * for every TransferListener, TransferObserver and Presenter callback, so subclasses override only
 * the events they handle. attachView must run before a subclass touches view, which otherwise
 * stays null. ReceiveProgress is a plain holder for one progress snapshot.
 */
package com.cyvotor.easyshare.ui.presenter.base;

import android.content.Context;

import com.cyvotor.easyshare.datatransfer.listener.TransferListener;
import com.cyvotor.easyshare.datatransfer.listener.TransferObserver;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.presenter.core.Presenter;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * 发送基类Presenter
 *
 */
public abstract class BaseSendPresenter<T extends BaseView> implements TransferListener, TransferObserver, Presenter {
    /**
     * Typed through an unchecked cast in attachView, so passing the wrong BaseView subtype fails
     * only where a subclass uses it as T.
     */
    protected T view;
    /**
     * Never assigned in this class, so subclasses must set it before using it.
     */
    protected Context context;

    /**
     * 设置UI
     */
    public void attachView(BaseView view) {
        //noinspection unchecked
        this.view = (T) view;
    }

    /**
     * 发送进度信息封装
     */
    public static class ReceiveProgress {
        /**
         * Mutable public fields that start at zero or null. size, total and speed line up with the
         * size, total and speed arguments of ReceiveView.updateTotalProgress.
         */
        public FileEntry entry = null;
        public int index = 0;
        public int progress = 0;
        public long size = 0;
        public long total = 0;
        public float speed = 0;
    }

    @Override
    public void onProgress(int progress, long receivedBytes, long totalBytes, float speed) {

    }

    @Override
    public void onFileStart(FileEntry entry) {

    }

    @Override
    public void onFileProgress(FileEntry entry, int progress, long receivedBytes, long totalBytes) {

    }

    @Override
    public void onTaskUpdate(ShareResult result) {

    }

    @Override
    public void onProgressReport(int progress, long sentBytes, long totalBytes, float speed) {

    }

    @Override
    public void onFileComplete(FileEntry entry) {

    }

    @Override
    public void onEntryProgress(FileEntry entry, int progress, long sentBytes, long totalBytes) {

    }

    @Override
    public void onSendEnd(ShareResult result) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFileError(FileEntry entry) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFileCancel(FileEntry entry) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onEntryFailed(FileEntry entry) {

    }

    @Override
    public void onEntryStart(FileEntry entry) {

    }

    @Override
    public void onEntryCancelled(FileEntry entry) {

    }

    @Override
    public void onEntryFinished(FileEntry entry) {

    }

    @Override
    public void onTransferStart() {

    }

    @Override
    public void onTransferFinish() {

    }

    /**
     * Screen lifecycle, apart from the transfer events onPause and onResume above.
     */
    public void onStop() {

    }

    public void onStart() {

    }

    public void onDestroy() {

    }

    /**
     * Empty default for Presenter.load, so send screens need not load anything.
     */
    @Override
    public void load() {

    }
}
