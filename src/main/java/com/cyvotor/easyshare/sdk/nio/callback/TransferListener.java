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
    void onReceiveProgress(long targetDeviceId, FileMeta context, FileInfo fileInfo, int current, float progress, long size);

    void onReceiveText(String text);

    void onAllSendFileCancelOK(long targetDeviceId, FileMeta device);

    void onConnectServerOK();

    /**
     * Returns whether the peer's request to have this file sent may be served; the caller does
     * not read the result.
     */
    boolean onRequestSendFile(long id, FileMeta device, FileInfo fileInfo);

    void onSendProgress(long targetDeviceId, FileMeta context, FileInfo fileInfo, int progress, float percent, long size);

    void onRegisterOK(FileMeta fileMeta, List<FileMeta> deviceList);

    void onSendFileCancelOK(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onRequestFileNotPermit(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onBeginSendFile(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void notifyNext(long targetDeviceId, FileMeta context, FileInfo fileInfo, int current);

    void onBeginReceiveFile(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onRemoteReceiveFileReady(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onReceiveThumbnail(FileMeta fileMeta, FileInfo fileInfo, byte[] bytes);

    void onAllFileReceiveOK(long targetDeviceId, FileMeta context);

    void onSendFileCancel(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onPrepareSendFile(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onReceiveFileOK(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onReceiveFileFailed(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    /**
     * The boolean is passed along with the disconnected peer; onDisconnectByRemote and
     * onDisconnectByException follow the same shape.
     */
    void onDisconnectByLocal(FileMeta peer, boolean flagged);

    void onAllSendFileCancel(long targetDeviceId, FileMeta context);

    void onReceiveFileListAdded(long targetDeviceId, FileMeta context);

    void onReceiveFileList(FileMeta peer, List<FileInfo> fileList);

    void onRegisterNewClient(FileMeta peer);

    void onSendFileFailed(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onSendFileOK(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onRemoteSendFileReady(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onReceiveFileCancel(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onDisconnectByRemote(FileMeta peer, boolean flagged);

    void onReceiveBytes(byte[] buffer);

    void onDisconnectByException(FileMeta fileMeta, boolean flagged);

    void onMessageSendOK(long targetDeviceId);

    void onThumbnailNotFound(FileMeta peer, FileInfo fileInfo);

    void onRequestFileNotFound(long targetDeviceId, FileMeta context, FileInfo fileInfo);

    void onMessageSendFailed(BaseMessage message);
}
