package com.cyvotor.easyshare.sdk.wifi.listener;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;

import java.util.List;

/**
 * Per-peer progress callbacks; implementors must provide every method, as nothing here has a
 * default body.
 */
public interface ProgressHandler {

    void onTaskStarted(long p);

    void onPeerAttached(FileMeta p);

    void onPeerStarted(long taskId, FileMeta p);

    void onPeerFinished(FileMeta p);

    void onFilesReady(FileMeta p, List<FileInfo> m);

    /**
     * The index argument identifies which file in the listed batch the percentage and byte count
     * refer to.
     */
    void onProgressUpdate(FileMeta p, FileInfo f, int idx, float pct, long bytes);

    void onChunkReceived(FileMeta p, FileInfo f, byte[] data);

    /**
     * Answering false should stop the given file from being handled for that peer.
     */
    boolean canHandle(FileMeta p, FileInfo m);

    void onPeersUpdated(FileMeta p, List<FileMeta> peers);

    void onPeerLeft(FileMeta p);

    void onMessage(BaseMessage message);

    void onBytes(byte[] rawData);

    void onInfo(String msg);

    void onPeerClosed(FileMeta p, FileInfo m);

    void onSendProgress(FileMeta p, FileInfo f, int idx, float pct, long bytes);

    void onPeerSkipped(FileMeta p, FileInfo f);

    void onPeerAccepted(FileMeta p);

    void onPeerRejected(FileMeta p, FileInfo m);

    void onPeerBusy(FileMeta p);

    void onPeerBlocked(FileMeta p, FileInfo m);

    void onPeerFailed(FileMeta p);

    void onPeerRetry(FileMeta p, FileInfo m);

    void onPeerAborted(FileMeta p, FileInfo m);

    void onPeerTimeout(FileMeta p);

    void onPeerPaused(FileMeta p);

    void onPeerDeclined(FileMeta p, FileInfo m);

    void onPeerCancelled(FileMeta p);

    void onPeerIgnored(FileMeta p, FileInfo m);

    void onPeerError(FileMeta p, FileInfo m);

    void onPeerResumed(FileMeta p, FileInfo m);

    void onReset();
}
