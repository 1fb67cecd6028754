package com.cyvotor.easyshare.sdk.nio.callback;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;

import java.util.List;

/**
 * Callback surface for the transfer layer. Most methods carry the session id, the peer's
 * FileMeta and the FileInfo involved, so an implementation can route each event per session and per
 * file.
 */
public interface TransferListener {

    /**
     * Carries the percent done, the speed and the size of the file.
     */
    void onReceiveProgress(long sessionId, FileMeta peer, FileInfo fileInfo, int progress, float speed, long size);

    void onReceiveText(String text);

    void onAllSendFileCancelOK(long sessionId, FileMeta peer);

    void onConnectServerOK();

    void connectServerFailed(FileMeta remoteDevice);

    /**
     * Returns whether the peer's request to have this file sent may be served; the caller does
     * not read the result.
     */
    boolean onRequestSendFile(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onSendProgress(long sessionId, FileMeta peer, FileInfo fileInfo, int progress, float speed, long size);

    void onRegisterOK(FileMeta fileMeta, List<FileMeta> deviceList);

    void onSendFileCancelOK(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onRequestFileNotPermit(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onBeginSendFile(long sessionId, FileMeta peer, FileInfo fileInfo);

    void notifyNext(long sessionId, FileMeta peer, FileInfo fileInfo, int current);

    void onBeginReceiveFile(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onRemoteReceiveFileReady(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onReceiveThumbnail(FileMeta fileMeta, FileInfo fileInfo, byte[] bytes);

    void onAllFileReceiveOK(long sessionId, FileMeta peer);

    void onSendFileCancel(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onPrepareSendFile(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onReceiveFileOK(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onReceiveFileFailed(long sessionId, FileMeta peer, FileInfo fileInfo);

    /**
     * The boolean is passed along with the disconnected peer; onDisconnectByRemote and
     * onDisconnectByException follow the same shape.
     */
    void onDisconnectByLocal(FileMeta peer, boolean flagged);

    void onAllSendFileCancel(long sessionId, FileMeta peer);

    void onReceiveFileListAdded(long sessionId, FileMeta peer);

    void onReceiveFileList(FileMeta peer, List<FileInfo> fileList);

    void onRegisterNewClient(FileMeta peer);

    void onSendFileFailed(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onSendFileOK(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onRemoteSendFileReady(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onReceiveFileCancel(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onDisconnectByRemote(FileMeta peer, boolean flagged);

    void onReceiveBytes(byte[] buffer);

    void onDisconnectByException(FileMeta fileMeta, boolean flagged);

    void onMessageSendOK(long messageId);

    void onThumbnailNotFound(FileMeta peer, FileInfo fileInfo);

    void onRequestFileNotFound(long sessionId, FileMeta peer, FileInfo fileInfo);

    void onMessageSendFailed(BaseMessage message);
}
