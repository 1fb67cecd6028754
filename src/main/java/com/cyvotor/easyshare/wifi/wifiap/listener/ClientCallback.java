package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;

/**
 * Callback of a device that joins a peer's hotspot: connection results, then the progress of the
 * files sent and received over that connection.
 */
public interface ClientCallback {

    void onReturn();

    void onReady();

    void onSendFileStart(FileEntry entry);

    void onSendFileFinish(FileEntry entry);

    void onSendTotalProgress(int sendFiles, long sendSize, long totalSize, float speed);

    void onSendFileProgress(FileEntry entry, int progress, long sendSize, long totalSize);

    void onSendFileCancel(FileEntry entry);

    void onSendAllFinish(ShareResult shareResult);

    void onDisconnect();

    void onSendFileError(FileEntry entry);

    void onConnectFail(int error);

    void onConnectSuccess(FileMeta server);

    void onWifiApClosed();

    void onServiceStopped();

    void onThumbnailFinish();

    void onIdle();

    void onEmpty();

    void onReceiveAllFinish(ShareResult shareResult);

    void onRecvFileStart(FileEntry entry);

    void onRecvFileFinish(FileEntry entry);

    void onRecvFileCancel(FileEntry entry);

    void onRecvFileError(FileEntry entry);

    void onRecvFileProgress(FileEntry entry, int progress, long receivedBytes, long totalBytes);

    void onTotalProgress(int receivedFiles, long receivedSize, long totalSize, float speed);

    void onPause();
}
