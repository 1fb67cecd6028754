package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

/**
 * Progress of the files the peer sends to this device.
 */
public interface ReceiveListener {

    void onFileStart(FileInfo fileInfo);

    /**
     * Argument order differs from SendListener.onSendProgress: fileInfo comes first here.
     */
    void onFileProgress(FileInfo fileInfo, int progress, long receivedBytes, long totalBytes, float speed);

    void onFileDone(FileInfo fileInfo, long cost);

    void onFileError(FileInfo fileInfo);

    void onFileAborted(FileInfo fileInfo);

    void onAllCancelled();

    void onAllDone();
}
