/*
 * Listener contract for events on transfer connections. Each file moves through prepare, begin and
 * progress callbacks, then done, failed or cancelled ones, for both sending and receiving.
 * Alongside these sit batch-level completion, disconnect causes, peer lists, raw bytes and text.
 * The peer is passed as a FileMeta and the file as a FileInfo.
 */
package com.cyvotor.easyshare.sdk.wifi.listener;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;

import java.util.List;

public interface ProgressHandler {

    void onMessageSent(long messageId);

    void onPeerAttached(FileMeta p);

    void onAllFilesSent(long sessionId, FileMeta p);

    void onAllReceiveCancelled(FileMeta p);

    void onFilesReady(FileMeta p, List<FileInfo> m);

    /**
     * Takes the same arguments as onReceiveProgress, so one helper can serve both directions.
     */
    void onSendProgress(FileMeta p, FileInfo f, int idx, float pct, long bytes);

    void onThumbnailReceived(FileMeta p, FileInfo f, byte[] data);

    /**
     * canHandle is the only member that returns a value; every other callback is void.
     */
    boolean canHandle(FileMeta p, FileInfo m);

    void onPeersUpdated(FileMeta p, List<FileMeta> peers);

    void onConnectFailed(FileMeta p);

    void onMessageSendFailed(BaseMessage message);

    void onBytes(byte[] rawData);

    void onTextReceived(String msg);

    void onSendFilePrepare(FileMeta p, FileInfo m);

    void onReceiveProgress(FileMeta p, FileInfo f, int idx, float pct, long bytes);

    void onReceiveFileFailed(FileMeta p, FileInfo f);

    void onDisconnectByException(FileMeta p);

    void onFileReceived(FileMeta p, FileInfo m);

    void onDisconnectByLocal(FileMeta p);

    void onReceiveFileCancelled(FileMeta p, FileInfo m);

    void onAllFilesReceived(FileMeta p);

    void onSendFileFailed(FileMeta p, FileInfo m);

    void onSendFileBegin(FileMeta p, FileInfo m);

    void onDisconnectByRemote(FileMeta p);

    void onRequestFileNotPermit(FileMeta p);

    void onReceiveFileBegin(FileMeta p, FileInfo m);

    void onRequestFileNotFound(FileMeta p);

    void onReceiveFilePrepare(FileMeta p, FileInfo m);

    void onSendFileCancelled(FileMeta p, FileInfo m);

    void onFileSent(FileMeta p, FileInfo m);

    void onReset();
}
