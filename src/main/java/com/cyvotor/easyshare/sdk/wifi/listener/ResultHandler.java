/*
 * Callback contract for users of the hotspot layer; a handler is stored in TargetStatusInfo and
 * given to WifiApController. Task-level events such as waiting, connected, retry, timeout and
 * failure carry the long taskId. File-level events carry a FileMeta peer and a FileInfo file, and
 * lifecycle events such as onStart, onPause or onClose carry nothing.
 */
package com.cyvotor.easyshare.sdk.wifi.listener;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.config.TransferItem;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;

import java.util.Collection;
import java.util.List;

public interface ResultHandler {

    void onStart();

    void onPeerJoined(FileMeta p);

    void onDisconnectByLocal(FileMeta p);

    /**
     * canAccept is the only member with a return value; all the others are void notifications.
     */
    boolean canAccept(FileMeta p, FileInfo m);

    /**
     * Has the same parameter shape as onSendProgress and as the matching ProgressHandler progress
     * methods.
     */
    void onReceiveProgress(FileMeta p, FileInfo f, int state, float value, long bytes);

    void onThumbnailReceived(FileMeta p, FileInfo f, byte[] b);

    void onFinish();

    void onError(String msg);

    /**
     * Takes TransferTask objects, while onCircleUpdated takes a TransferItem.
     */
    void onTargetsFound(Collection<TransferTask> shareCircleList);

    /**
     * onTargetStatusWaiting and onTargetStatusConnected take only a taskId, while
     * onTargetStatusChanged adds an int status.
     */
    void onTargetStatusWaiting(long taskId);

    void onTargetStatusChanged(long taskId, int status);

    void onTargetStatusConnected(long taskId);

    void onMessageSendFailed(BaseMessage message);

    void onRawData(byte[] rawData);

    void onTextReceived(String msg);

    void onAllReceiveCancelled(FileMeta p);

    void onPeerPrepared(FileMeta p);

    void onPeerConnected(FileMeta p);

    void onDisconnectByException(FileMeta p);

    void onFilesListed(FileMeta p, List<FileInfo> fileInfoList);

    void onDisconnectByRemote(FileMeta p);

    void onCircleUpdated(long taskId, TransferItem shareCircleInfo);

    void onPeerUpdated(long taskId, FileMeta peerInfo);

    void onAllFilesSent(long taskId, FileMeta peerInfo);

    void onSendProgress(FileMeta p, FileInfo f, int state, float value, long bytes);

    void onReceiveFileFailed(FileMeta p, FileInfo f);

    void onSendFileFailed(FileMeta p, FileInfo f);

    void onPending(long taskId);

    void onReset();

    void onPause();

    void onResume();

    void onClose();

    void onDone();

    void onIdle();

    void onRetry(long taskId);

    void onTimeout(long taskId);

    void onCancel();

    void onFailed(long taskId, int isRespBad);

    void onSendFilePrepare(FileMeta p, FileInfo m);

    void onFileReceived(FileMeta p, FileInfo m);

    void onAllFilesReceived(FileMeta p);

    void onReceiveFileBegin(FileMeta p, FileInfo m);

    void onSendFileBegin(FileMeta p, FileInfo m);

    void onReceiveFilePrepare(FileMeta p, FileInfo m);

    void onFileSent(FileMeta p, FileInfo m);

    void onReceiveFileCancelled(FileMeta p, FileInfo m);

    void onSendFileCancelled(FileMeta p, FileInfo m);

}
