package com.cyvotor.easyshare.sdk.wifi.hotspot;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.config.TransferItem;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.nio.NioProcessor;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.wifi.WifiApAdmin;
import com.cyvotor.easyshare.sdk.wifi.listener.ProgressHandler;
import com.cyvotor.easyshare.sdk.wifi.listener.ResultHandler;

import java.util.Collection;
import java.util.List;

/**
 * Runs the engine around the hotspot tasks of WifiApController and reports to the app's
 * ResultHandler. startServer starts the local server, then brings the hotspot up; connectTo joins
 * the peer's network and, once joined, connects to the server at WifiApAdmin.getLocalIpAddress()
 * on the engine's port. On the callback, onCircleUpdated means the server is ready, onTimeout that
 * it failed, onPeerUpdated that this client is connected, onFailed that connecting failed; the
 * engine's events are passed on as noted at each method. Events about the whole task carry the
 * task id.
 */
public class TransferEventRelay implements ProgressHandler {

    private final WifiApController controller;
    private final ResultHandler taskEvents = new TaskEvents();
    private ResultHandler callback;
    private long taskId;
    private boolean isServer;
    private TransferItem circle;

    TransferEventRelay(WifiApController controller) {
        this.controller = controller;
    }

    void setCallback(ResultHandler callback) {
        this.callback = callback;
    }

    void startServer(long taskId, TransferTask shareCircleInfo, boolean createAp) {
        this.taskId = taskId;
        this.isServer = true;
        this.circle = shareCircleInfo;
        NioProcessor nioProcessor = controller.getNioProcessor();
        if (!nioProcessor.isRunning() && !nioProcessor.start(shareCircleInfo.retryCount, this, true)) {
            callback.onTimeout(taskId);
            return;
        }
        controller.createSsid(taskId, shareCircleInfo, taskEvents, createAp);
    }

    void connectTo(long taskId, TransferTask shareCircleInfo, boolean autoRetry) {
        this.taskId = taskId;
        this.isServer = false;
        this.circle = shareCircleInfo;
        controller.connectToSsid(taskId, shareCircleInfo, taskEvents, autoRetry);
    }

    /**
     * The network is joined; the server listens at the hotspot owner's address on the same port
     * as this device's engine.
     */
    private void connectServer() {
        NioProcessor nioProcessor = controller.getNioProcessor();
        if (!nioProcessor.isRunning() && !nioProcessor.start(circle.retryCount, this, false)) {
            callback.onFailed(taskId, 0);
            return;
        }
        FileMeta server = new FileMeta();
        server.checksum = WifiApAdmin.getLocalIpAddress();
        server.state = nioProcessor.getLocalDevice().state;
        nioProcessor.connect(server);
    }

    /**
     * The hotspot task results of HotspotManager. It reports only the first four methods'
     * events here; the other methods are required by ResultHandler and stay empty.
     */
    private class TaskEvents implements ResultHandler {

        @Override
        public void onCircleUpdated(long circleId, TransferItem shareCircleInfo) {
            // the local hotspot's own SSID and key, reported once the task is done
            circle = shareCircleInfo;
        }

        @Override
        public void onTargetStatusConnected(long p) {
            if (isServer) {
                callback.onCircleUpdated(p, circle);
            } else {
                connectServer();
            }
        }

        @Override
        public void onFailed(long p, int isRespBad) {
            if (isServer) {
                callback.onTimeout(p);
            } else {
                callback.onFailed(p, isRespBad);
            }
        }

        @Override
        public void onTimeout(long p) {
            if (isServer) {
                callback.onDone();
            } else {
                callback.onFailed(p, 0);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPeerJoined(FileMeta p) {
        }

        @Override
        public void onDisconnectByLocal(FileMeta p) {
        }

        @Override
        public boolean canAccept(FileMeta p, FileInfo m) {
            return false;
        }

        @Override
        public void onReceiveProgress(FileMeta p, FileInfo f, int state, float value, long bytes) {
        }

        @Override
        public void onThumbnailReceived(FileMeta p, FileInfo f, byte[] b) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onTargetsFound(Collection<TransferTask> shareCircleList) {
        }

        @Override
        public void onTargetStatusWaiting(long p) {
        }

        @Override
        public void onTargetStatusChanged(long p, int status) {
        }

        @Override
        public void onMessageSendFailed(BaseMessage message) {
        }

        @Override
        public void onRawData(byte[] rawData) {
        }

        @Override
        public void onTextReceived(String msg) {
        }

        @Override
        public void onAllReceiveCancelled(FileMeta p) {
        }

        @Override
        public void onPeerPrepared(FileMeta p) {
        }

        @Override
        public void onPeerConnected(FileMeta p) {
        }

        @Override
        public void onDisconnectByException(FileMeta p) {
        }

        @Override
        public void onFilesListed(FileMeta p, List<FileInfo> fileInfoList) {
        }

        @Override
        public void onDisconnectByRemote(FileMeta p) {
        }

        @Override
        public void onPeerUpdated(long circleId, FileMeta peerInfo) {
        }

        @Override
        public void onAllFilesSent(long circleId, FileMeta peerInfo) {
        }

        @Override
        public void onSendProgress(FileMeta p, FileInfo f, int state, float value, long bytes) {
        }

        @Override
        public void onReceiveFileFailed(FileMeta p, FileInfo f) {
        }

        @Override
        public void onSendFileFailed(FileMeta p, FileInfo f) {
        }

        @Override
        public void onPending(long p) {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onDone() {
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onRetry(long p) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSendFilePrepare(FileMeta p, FileInfo m) {
        }

        @Override
        public void onFileReceived(FileMeta p, FileInfo m) {
        }

        @Override
        public void onAllFilesReceived(FileMeta p) {
        }

        @Override
        public void onReceiveFileBegin(FileMeta p, FileInfo m) {
        }

        @Override
        public void onSendFileBegin(FileMeta p, FileInfo m) {
        }

        @Override
        public void onReceiveFilePrepare(FileMeta p, FileInfo m) {
        }

        @Override
        public void onFileSent(FileMeta p, FileInfo m) {
        }

        @Override
        public void onReceiveFileCancelled(FileMeta p, FileInfo m) {
        }

        @Override
        public void onSendFileCancelled(FileMeta p, FileInfo m) {
        }
    }

    // ---- engine events (NioProcessor's callback names) ----

    /**
     * A message went out; the app has no event for it.
     */
    @Override
    public void onMessageSent(long messageId) {
    }

    /** A client registered with this server. */
    @Override
    public void onPeerAttached(FileMeta p) {
        callback.onPeerJoined(p);
    }

    /** The peer received everything this side sent. */
    @Override
    public void onAllFilesSent(long sessionId, FileMeta p) {
        callback.onAllFilesSent(taskId, p);
    }

    /** The peer confirmed that all receives were cancelled. */
    @Override
    public void onAllReceiveCancelled(FileMeta p) {
        callback.onAllReceiveCancelled(p);
    }

    @Override
    public void onFilesReady(FileMeta p, List<FileInfo> m) {
        callback.onFilesListed(p, m);
    }

    /** Send progress. */
    @Override
    public void onSendProgress(FileMeta p, FileInfo f, int idx, float pct, long bytes) {
        callback.onSendProgress(p, f, idx, pct, bytes);
    }

    /** A file's thumbnail. */
    @Override
    public void onThumbnailReceived(FileMeta p, FileInfo f, byte[] data) {
        callback.onThumbnailReceived(p, f, data);
    }

    @Override
    public boolean canHandle(FileMeta p, FileInfo m) {
        return callback.canAccept(p, m);
    }

    /** This client is registered with the server. */
    @Override
    public void onPeersUpdated(FileMeta p, List<FileMeta> peers) {
        callback.onPeerUpdated(taskId, p);
    }

    /** Every attempt to reach the server failed. */
    @Override
    public void onConnectFailed(FileMeta p) {
        callback.onFailed(taskId, 0);
    }

    /** A message could not be sent. */
    @Override
    public void onMessageSendFailed(BaseMessage message) {
        callback.onMessageSendFailed(message);
    }

    @Override
    public void onBytes(byte[] rawData) {
        callback.onRawData(rawData);
    }

    /** A text message arrived. */
    @Override
    public void onTextReceived(String msg) {
        callback.onTextReceived(msg);
    }

    /** A requested file is about to be sent. */
    @Override
    public void onSendFilePrepare(FileMeta p, FileInfo m) {
        callback.onSendFilePrepare(p, m);
    }

    /** Receive progress. */
    @Override
    public void onReceiveProgress(FileMeta p, FileInfo f, int idx, float pct, long bytes) {
        callback.onReceiveProgress(p, f, idx, pct, bytes);
    }

    /** A file could not be received. */
    @Override
    public void onReceiveFileFailed(FileMeta p, FileInfo f) {
        callback.onReceiveFileFailed(p, f);
    }

    /** The connection broke. */
    @Override
    public void onDisconnectByException(FileMeta p) {
        callback.onDisconnectByException(p);
    }

    /** A file was received. */
    @Override
    public void onFileReceived(FileMeta p, FileInfo m) {
        callback.onFileReceived(p, m);
    }

    /** This side closed the connection. */
    @Override
    public void onDisconnectByLocal(FileMeta p) {
        callback.onDisconnectByLocal(p);
    }

    /** A file's receive was cancelled. */
    @Override
    public void onReceiveFileCancelled(FileMeta p, FileInfo m) {
        callback.onReceiveFileCancelled(p, m);
    }

    /** Every file of the list was received. */
    @Override
    public void onAllFilesReceived(FileMeta p) {
        callback.onAllFilesReceived(p);
    }

    /** A file could not be sent. */
    @Override
    public void onSendFileFailed(FileMeta p, FileInfo m) {
        callback.onSendFileFailed(p, m);
    }

    /** A file starts going out. */
    @Override
    public void onSendFileBegin(FileMeta p, FileInfo m) {
        callback.onSendFileBegin(p, m);
    }

    /** The peer closed the connection. */
    @Override
    public void onDisconnectByRemote(FileMeta p) {
        callback.onDisconnectByRemote(p);
    }

    /**
     * The peer may not have a requested file; the file itself is not reported with it.
     */
    @Override
    public void onRequestFileNotPermit(FileMeta p) {
    }

    /** A file starts coming in. */
    @Override
    public void onReceiveFileBegin(FileMeta p, FileInfo m) {
        callback.onReceiveFileBegin(p, m);
    }

    /**
     * A requested file is missing on the peer; onReceiveFileFailed reports the file.
     */
    @Override
    public void onRequestFileNotFound(FileMeta p) {
    }

    /** A file is about to be received. */
    @Override
    public void onReceiveFilePrepare(FileMeta p, FileInfo m) {
        callback.onReceiveFilePrepare(p, m);
    }

    /** A file's send was cancelled. */
    @Override
    public void onSendFileCancelled(FileMeta p, FileInfo m) {
        callback.onSendFileCancelled(p, m);
    }

    /** A file was sent. */
    @Override
    public void onFileSent(FileMeta p, FileInfo m) {
        callback.onFileSent(p, m);
    }

    /** The engine stopped. */
    @Override
    public void onReset() {
        if (isServer) {
            callback.onTargetStatusConnected(taskId);
        } else {
            callback.onTargetStatusChanged(taskId, 0);
        }
    }
}
