package com.cyvotor.easyshare.sdk.nio.callback;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;

import java.util.List;

/**
 * Callback surface for the transfer layer. Most methods carry the target device id, the peer's
 * FileMeta and the FileInfo involved, so an implementation can route each event per device and per
 * file.
 */
public interface TransferListener {

    /**
     * Receives both a running count and a float progress plus the total size, so callers can show
     * either form without recomputing it.
     */
    void updateProgress(long targetDeviceId, FileMeta context, FileInfo fileInfo, int current, float progress, long size);

    void sendText(String text);

    void rejectTransfer(long targetDeviceId, FileMeta device);

    void reset();

    /**
     * Returns whether a transfer is still outstanding for this device and file; its result is
     * meant to gate new work for the same file.
     */
    boolean hasPendingTransfer(long id, FileMeta device, FileInfo fileInfo);

    void reportProgress(long targetDeviceId, FileMeta context, FileInfo fileInfo, int progress, float percent, long size);

    void sendDeviceList(FileMeta fileMeta, List<FileMeta> deviceList);

    void confirmTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void failTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onTransferComplete(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void notifyNext(long targetDeviceId, FileMeta context, FileInfo fileInfo, int current);

    void retryTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void acceptTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void sendData(FileMeta fileMeta, FileInfo fileInfo, byte[] bytes);

    void onTransferError(long targetDeviceId, FileMeta context);

    void notifyReceiver(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onTransferStart(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void verifyFile(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void queueTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    /**
     * The boolean sets or clears the ready state of the given peer; setOnline and setSelected
     * follow the same shape.
     */
    void setReady(FileMeta peer, boolean flagged);

    void pauseTransfer(long targetDeviceId, FileMeta context);

    void startTransfer(long targetDeviceId, FileMeta context);

    void sendFileList(FileMeta peer, List<FileInfo> fileList);

    void disconnect(FileMeta peer);

    void syncFile(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void skipFile(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void resumeTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void abortTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void setOnline(FileMeta peer, boolean flagged);

    void sendBytes(byte[] buffer);

    void setSelected(FileMeta fileMeta, boolean flagged);

    void cancelTransfer(long targetDeviceId);

    void sendFileHeader(FileMeta peer, FileInfo fileInfo);

    void finishTransfer(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void sendFailed(BaseMessage message);
}
