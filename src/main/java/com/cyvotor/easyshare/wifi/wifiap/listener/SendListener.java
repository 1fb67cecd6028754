package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

/**
 * Progress of the files handed to ApCallback.sendFiles.
 */
public interface SendListener {

    void onFileStarted(FileInfo fileInfo);

    /**
     * Argument order differs from ReceiveListener.onFileProgress: progress comes first and
     * fileInfo last.
     */
    void onSendProgress(int progress, long sentBytes, long totalBytes, float speed, FileInfo fileInfo);

    void onFileSent(FileInfo fileInfo, float avgSpeed);

    void onFileCancelled(FileInfo fileInfo);

    void onFileFailed(FileInfo fileInfo);

    void onDisconnected();

    void onFinished();
}
