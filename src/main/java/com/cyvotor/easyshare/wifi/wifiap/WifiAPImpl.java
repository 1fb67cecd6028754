/*
 * Connects a hotspot transfer controller to the app's listener interfaces. init sets up the
 * controller, a local device and a task, and registers this object as the controller's callback.
 * After that, startServer (hosting side) or connect (joining side) stamps a new sessionId from the
 * clock. Controller events return through the many callback methods. Server-ready, server-timeout,
 * connect-result and all-sent events are dropped when their id differs from sessionId; the rest
 * are passed to the registered send, receive, file, state and client listeners. currentClient is
 * the target of every later send, cancel and message call.
 */
package com.cyvotor.easyshare.wifi.wifiap;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.easyshare.datatransfer.data.Packet;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.config.TransferItem;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.factory.MessageFactory;
import com.cyvotor.easyshare.sdk.factory.Serializer;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.NioProcessor;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;
import com.cyvotor.easyshare.sdk.nio.message.BytesMessage;
import com.cyvotor.easyshare.sdk.wifi.WifiApManagerAdmin;
import com.cyvotor.easyshare.sdk.wifi.hotspot.WifiApController;
import com.cyvotor.easyshare.sdk.wifi.listener.ResultHandler;
import com.cyvotor.easyshare.sdk.wifi.hotspot.HotspotManager;
import com.cyvotor.easyshare.util.StoragePaths;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApClientListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApSearchListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApSendCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApStateListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ClientCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ExitCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.FileListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ReceiveListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.SendListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;
import com.cyvotor.framework.utils.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *         通过WifiAP的方式进行文件传送
 */

public class WifiAPImpl implements ResultHandler, ApCallback {
    private Context context;
    private Handler mainHandler;
    /**
     * Holds the config passed by whichever of cancelReceiveFile, stopSendFile or cancelSendFile
     * ran last. Only onAllReceiveCancelled invokes it, and nothing here resets it, so an
     * all-cancel event reaches the most recently stored config.
     */
    private WifiApConfig sendCancelCallback;

    /**
     * Created lazily by onReceiveProgress or onFileReceived the first time either needs it.
     */
    private TransferSpeedMeter receiveSpeedMeter;
    /**
     * Created lazily only in onFileSent; onSendProgress checks it for null before use.
     */
    private TransferSpeedMeter sendSpeedMeter;
    private WifiApController apController;
    /**
     * Built in init from the local device path and handed to the controller each time startServer
     * runs.
     */
    private TransferTask localTask;

    private ApSearchListener searchCallback;
    /**
     * A copy-on-write list, so a listener added while onRawData is looping over it does not
     * disturb that loop. The other listener lists are plain ArrayLists.
     */
    private CopyOnWriteArrayList<FileListener> fileListeners;
    private ApClientListener clientListener;
    /**
     * The peer that sends, cancels and raw messages are addressed to. onPeerJoined sets it on the
     * hosting side, and onPeerUpdated sets it when a connect for the current session succeeds. No
     * method here clears it.
     */
    private FileMeta currentClient;
    private WifiApManagerAdmin apManager;
    private List<SendListener> sendListeners;
    private List<ReceiveListener> receiveListeners;
    private ArrayList<ApStateListener> apStateListeners;

    /**
     * Set by connect and cleared by clearClientCallback. The disconnect handlers call stopAp only
     * while it is non-null.
     */
    private ClientCallback clientCallback = null;
    /**
     * A millisecond timestamp taken by startServer or connect, and 0 before either runs.
     * Session-scoped events are compared against it, so events from an earlier session are
     * ignored.
     */
    private long sessionId = 0L;
    /**
     * The peer accepted by onPeerJoined. Peers are matched through its size field. startServer and
     * the disconnect handlers reset it to null, which lets the next peer be accepted.
     */
    private FileMeta connectedClient = null;
    /**
     * Stores the speed argument from the latest onReceiveProgress. onFileSent and onFileReceived
     * pass it to their speed meter's update call.
     */
    private float lastProgress = 0;

    /**
     * The exit-style controller callbacks check this for null before calling onExit.
     */
    private ExitCallback exitCallback = null;

    /**
     * Creates the main-thread handler, the hotspot admin and the listener lists only. apController
     * stays null until init runs, so every method that uses it depends on init having been called
     * first.
     */
    public WifiAPImpl(Context applicationContext) {
        context = applicationContext;
        mainHandler = new Handler(Looper.getMainLooper());
        apManager = HotspotManager.getInstance(context).getWifiApManagerAdmin();
        fileListeners = new CopyOnWriteArrayList<>();
        apStateListeners = new ArrayList<>();
        sendListeners = new ArrayList<>();
        receiveListeners = new ArrayList<>();
    }

    @Override
    public void init(String name) {
        TransferLogger.error("=============================WifiApImpl Init===================================");
        apController = WifiApController.getInstance();
        apController.init(context);
        apController.getNioProcessor().createLocalDevice(name, name, 0);
        localTask = TransferTask.create(apController.getNioProcessor().getLocalDevice().path, 19, 3);
        apController.setCallback(this);
    }

    @Override
    public void updateAp(String name) {
        apController.getNioProcessor().updateLocalDevice(name, name, 0);
    }

    @Override
    public void setClientListener(ApClientListener clientListener) {
        this.clientListener = clientListener;
    }

    @Override
    public void stopAp() {
        apController.getNioProcessor().close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            apManager.stopLocalHotspot();
        }
    }

    @Override
    public void startServer() {
        sessionId = System.currentTimeMillis();
        apController.startServer(sessionId, localTask, true);
        connectedClient = null;
    }

    @Override
    public void connect(TransferTask task, ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
        sessionId = System.currentTimeMillis();
        Logger.log("WifiAPImpl", "*** connect ****");
        apController.connectTo(sessionId, task, true);
    }

    @Override
    public void clearClientCallback() {
        clientCallback = null;
    }

    @Override
    public void sendFiles(List<FileInfo> fileMetas, SendListener listener) {
        if (listener != null && !sendListeners.contains(listener)) {
            sendListeners.add(listener);
        }
        apController.getNioProcessor().sendFiles(currentClient, fileMetas);
    }

    @Override
    public void removeSendListener(SendListener sendListener) {
        sendListeners.remove(sendListener);
    }

    @Override
    public void cancelReceiveFile(WifiApConfig cancelCallback, FileInfo fileInfo) {
        sendCancelCallback = cancelCallback;
        apController.getNioProcessor().cancelReceive(currentClient, fileInfo);
    }

    @Override
    public void stopSendFile(WifiApConfig config) {
        sendCancelCallback = config;
        if (AppConfig.debugMode) {
            Log.d("Send", "*** stopSendFile ****");
        }
        apController.getNioProcessor().cancelAllSends(currentClient);
    }

    @Override
    public void cancelSendFile(WifiApConfig cancelCallback, FileInfo fileInfo) {
        sendCancelCallback = cancelCallback;
        apController.getNioProcessor().cancelSendOneFile(currentClient, fileInfo);
    }

    @Override
    public void onCircleUpdated(long taskId, TransferItem serverInfo) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApServerStateOK***[" + taskId + ":" + sessionId);
        }
        if (taskId == sessionId && apStateListeners != null) {
            for (ApStateListener listener : apStateListeners) {
                listener.onServerReady(serverInfo);
            }
        }
    }

    @Override
    public void onTimeout(long taskId) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApServerStateFailed***[" + taskId + ":" + sessionId);
        }
        if (taskId == sessionId && apStateListeners != null) {
            for (ApStateListener listener : apStateListeners) {
                listener.onServerFailed();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            apManager.stopLocalHotspot();
        }
    }

    @Override
    public void onTargetStatusConnected(long taskId) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApServerStateExitOK***[" + taskId + ":" + sessionId);
        }
        if (exitCallback != null) {
            exitCallback.onExit();
        }
    }

    @Override
    public void onTargetStatusWaiting(long taskId) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApServerStateExitFailed***[" + taskId + ":" + sessionId);
        }
        if (exitCallback != null) {
            exitCallback.onExit();
        }
    }

    @Override
    public void onPending(long taskId) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApServerStateExitAbnormal***[" + taskId + ":" + sessionId);
        }
        if (exitCallback != null) {
            exitCallback.onExit();
        }
    }

    @Override
    public void onPeerJoined(FileMeta client) {
        TransferLogger.debug("*** onClientConnectIn ***" + (client == null ? "client NULL" : client.path));
        // a second device connecting during an active transfer is rejected
        if (connectedClient != null && client != null && connectedClient.size != client.size) {
            apController.getNioProcessor().updatePeer(client);
            TransferLogger.warn("有另一部手机在传输中接入》》" + client.name);
            return;
        }
        connectedClient = client;
        currentClient = client;
        if (clientListener != null) {
            clientListener.onConnected(client);
        }
    }

    @Override
    public void sendMessage(Packet packet, ApSendCallback sendMessageCallback) {
        byte[] byteMessage = Serializer.serialize(packet);
        if (AppConfig.debugMode) {
            Log.d("Send", "***sendMessage***>>> Msg Send Serialize:" + (byteMessage == null ? 0 : byteMessage.length));
        }
        BytesMessage tm = MessageFactory.createRaw(apController.getNioProcessor().getLocalDevice(), currentClient
                , byteMessage);
        apController.getNioProcessor().sendMessage(tm);
        if (sendMessageCallback != null) {
            sendMessageCallback.onComplete();
        }
    }

    @Override
    public void addFileListener(FileListener fileTransferListener) {
        if (!fileListeners.contains(fileTransferListener)) {
            fileListeners.add(fileTransferListener);
        }
    }

    @Override
    public void addReceiveListener(ReceiveListener receiveListener) {
        if (!receiveListeners.contains(receiveListener)) {
            receiveListeners.add(receiveListener);
        }
    }

    @Override
    public void addApStateListener(ApStateListener apStateListener) {
        if (!apStateListeners.contains(apStateListener)) {
            apStateListeners.add(apStateListener);
        }
    }

    @Override
    public void removeApStateListener(ApStateListener apStateListener) {
        if (apStateListeners.contains(apStateListener)) {
            apStateListeners.remove(apStateListener);
        }
    }

    @Override
    public void onPeerUpdated(long taskId, FileMeta shareServer) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApClientStateOK***[" + taskId + ":" + sessionId + " username=" + shareServer.path);
        }
        if (taskId == sessionId) {
            currentClient = shareServer;
            if (clientCallback != null) {
                clientCallback.onConnectSuccess(shareServer);
            }
        }
    }

    @Override
    public void onFailed(long taskId, int isRespBad) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApClientStateFailed***[" + taskId + ":" + sessionId);
        }
        if (taskId == sessionId) {
            if (clientCallback != null) {
                clientCallback.onConnectFail(isRespBad);
            }
        }
    }

    @Override
    public void onTargetStatusChanged(long taskId, int status) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApClientStateExitOK***[" + taskId + ":" + sessionId);
        }
        if (exitCallback != null) {
            exitCallback.onExit();
        }
    }

    @Override
    public void onRetry(long taskId) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApClientStateExitFailed***[" + taskId + ":" + sessionId);
        }
        if (exitCallback != null) {
            exitCallback.onExit();
        }
    }

    @Override
    public void onTargetsFound(Collection<TransferTask> targets) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApSearchNewScanResult***");
        }
        if (searchCallback != null) {
            searchCallback.onTargetsFound(targets);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApSearchShareStateFailed***");
        }
        if (searchCallback != null) {
            searchCallback.onError();
        }
    }

    @Override
    public void onFinish() {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApSearchShareStateExitOK***");
        }
    }

    @Override
    public void onClose() {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApSearchShareStateExitFailed***");
        }
    }

    @Override
    public void onReset() {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onApSearchShareStateExitAbnormal***");
        }
    }

    @Override
    public void onMessageSendFailed(BaseMessage baseMessage) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onMessageSendFailedb***[" + System.currentTimeMillis());
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onReceiveFilePrepare(FileMeta shareServer, FileInfo fileInfo) {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean canAccept(FileMeta shareServer, FileInfo fileInfo) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onRequestSendFile***[" + System.currentTimeMillis());
        }
        return false;
    }

    @Override
    public void onSendFilePrepare(FileMeta shareServer, FileInfo fileInfo) {
        if (AppConfig.debugMode) {
            Log.d("Send", "onPrepareSendFile fileInfo =>" + fileInfo.id + "【" + System.currentTimeMillis());
        }

        File file = new File(fileInfo.id);
        long actualSize = file.length();
        long streamSize = fileInfo.size;

        if (streamSize != actualSize) {
            fileInfo.size = actualSize;
            if (AppConfig.debugMode) {
                Log.e("Send", "修正大小");
            }
        }

        Log.d("Send", fileInfo.id + " =>" + "NioFileInfo size:" + fileInfo.size + "; 实际大小：" + actualSize);

        // For .zpk files this branch only logs; these same files are deleted later in onFileSent.
        if (fileInfo.id.endsWith(".zpk")) {
            if (AppConfig.debugMode) {
                Log.w("Send", "应该打包开始》》");
            }
        }

    }

    @Override
    public void onSendFileBegin(FileMeta fileMeta, FileInfo fileInfo) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onBeginSendFile***" + fileInfo.id + "[" + System.currentTimeMillis());
        }

        TransferSpeedMeter.create().start(fileInfo.id);
        for (SendListener listener : sendListeners) {
            listener.onFileStarted(fileInfo);
        }
    }

    @Override
    public void onSendProgress(FileMeta fileMeta, FileInfo fileInfo, int progress, float speed, long streamTotal) {
        if (sendListeners.size() > 0) {
            if (sendSpeedMeter != null && sendSpeedMeter.isActive()) {
                sendSpeedMeter.setTotal(streamTotal);
                sendSpeedMeter.finish();
            }

            for (SendListener listener : sendListeners) {
                listener.onSendProgress(progress, progress * streamTotal / 100, fileInfo.size, speed, fileInfo);
            }
        }
    }

    @Override
    public void onFileSent(FileMeta fileMeta, FileInfo fileInfo) {
        if (AppConfig.debugMode) {
            Log.e("Send", "onSendFileOK sendPath =>" + fileInfo.id
                    + "|| recPath =>" + fileInfo.hash  + "】"+ System.currentTimeMillis());
        }
        if (sendSpeedMeter == null) {
            sendSpeedMeter = TransferSpeedMeter.create();
        }
        if (sendSpeedMeter.isActive()) {
            sendSpeedMeter.update(fileInfo.size, lastProgress);
            sendSpeedMeter.finish();
        }
        for (SendListener listener : sendListeners) {
            listener.onFileSent(fileInfo, 0f);
        }
        if (fileInfo.id.endsWith(".zpk")) {
            try {
                File file = new File(fileInfo.id);
                if (AppConfig.debugMode) {
                    Log.v("Send", "delete " + fileInfo.id + " !!");
                }
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSendFileFailed(FileMeta fileMeta, FileInfo fileInfo) {
        if (fileInfo.retryCount == 528) {
            TransferLogger.debug("***onSendFileFailed onSendFileCancelOK***" + fileInfo.id + "["
                    + System.currentTimeMillis());
            for (SendListener listener : sendListeners) {
                listener.onFileCancelled(fileInfo);
            }
        } else {
            TransferLogger.debug("***onSendFileFailed ***" + fileInfo.id + "["
                    + System.currentTimeMillis());
            for (SendListener listener : sendListeners) {
                listener.onFileFailed(fileInfo);
            }
        }

    }

    @Override
    public void onSendFileCancelled(FileMeta fileMeta, FileInfo fileInfo) {
        TransferLogger.debug("***onSendFileCancelOK***" + fileInfo.id + "[" + System.currentTimeMillis());
        for (SendListener listener : sendListeners) {
            listener.onFileCancelled(fileInfo);
        }
    }

    @Override
    public void onDisconnectByLocal(FileMeta fileMeta) {
        TransferLogger.error("****onDisconnectByLocal***【" + System.currentTimeMillis());
        if (connectedClient != null && fileMeta != null && connectedClient.size == fileMeta.size) {

            connectedClient = null;
            for (SendListener callback : sendListeners) {
                callback.onDisconnected();
            }
            if (clientListener != null) {
                clientListener.onDisconnected(fileMeta);
            }
        }
        if (clientCallback != null) {
            clientCallback.onDisconnect();
            stopAp();
            connectedClient = null;
        }
    }

    @Override
    public void onDisconnectByRemote(FileMeta fileMeta) {
        Log.e("Send", "****onDisconnectByRemote***【" + System.currentTimeMillis());
        if (connectedClient != null && fileMeta != null && connectedClient.size == fileMeta.size) {
            connectedClient = null;
            for (SendListener callback : sendListeners) {
                callback.onDisconnected();
            }
            if (clientListener != null) {
                clientListener.onDisconnected(fileMeta);
            }
        }
        if (clientCallback != null) {
            clientCallback.onWifiApClosed();
            stopAp();
            connectedClient = null;
        }

    }

    @Override
    public void onDisconnectByException(FileMeta fileMeta) {
        TransferLogger.error("****onDisconnectByException*** mClientCallBack=" + clientCallback);
        for (SendListener callback : sendListeners) {
            callback.onDisconnected();
        }

        if (clientListener != null) {
            clientListener.onDisconnected(fileMeta);
        }

        if (clientCallback != null) {
            stopAp();
        }
        connectedClient = null;
    }

    @Override
    public void onPeerConnected(FileMeta fileMeta) {
    }

    @Override
    public void onPeerPrepared(FileMeta fileMeta) {
    }

    @Override
    public void onFilesListed(FileMeta fileMeta, List<FileInfo> fileInfos) {
        String thumbPath = StoragePaths.getCacheDir().getPath();
        apController.getNioProcessor().startFileTransfer(fileMeta, thumbPath, fileInfos);
    }

    @Override
    public void onTextReceived(String message) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onThumbnailReceived(FileMeta fileMeta, FileInfo fileInfo, byte[] bytes) {
        Logger.log("jdoe", "onReceiveFileThumbnail=" + fileInfo.name);
        if (fileInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(fileInfo.extra)) {
            return;
        }
        if (bytes == null) {
            return;
        }

        File target = new File(StoragePaths.getThumbnailsDir(), fileInfo.extra);
        // Both sides are resolved to canonical paths, so a name such as "../x" ends up outside the
        // directory and is rejected.
        if (!isWithinDir(new File(StoragePaths.getThumbnailsDir(), "."), target)) {
            return;
        }
        if (target.exists()) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(target, false));
            bos.write(bytes);
            bos.flush();
        } catch (Throwable e) {
            Logger.log("MGR", "writeJsonToFile Exception >>>", e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Compares canonical paths, with a trailing separator added to the base. For example, with
     * base /a/thumbs, the target /a/thumbs2/x fails the prefix "/a/thumbs/". The directory itself
     * also fails. If either path cannot be resolved, the result is false.
     */
    private static boolean isWithinDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onReceiveFileBegin(FileMeta fileMeta, FileInfo fileInfo) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onBeginReceiveFile***" + fileInfo.id + "[" + System.currentTimeMillis());
        }

        TransferSpeedMeter.create().start(fileInfo.id);
        for (ReceiveListener listener : receiveListeners) {
            listener.onFileStart(fileInfo);
        }
    }

    @Override
    public void onReceiveProgress(FileMeta fileMeta, FileInfo fileInfo, int progress, float speed, long totalSize) {
        lastProgress = speed;
        TransferLogger.error("receive filename=" + fileInfo.path + " progress=" + progress + " fileSize=" + totalSize);
        if (!fileInfo.path.endsWith("transfer.cfg") && !fileInfo.id.endsWith("transfer.prepare")) {
            if (receiveListeners != null) {
                if (receiveSpeedMeter == null) {
                    receiveSpeedMeter = TransferSpeedMeter.create();
                }
                if (receiveSpeedMeter.isActive()) {
                    receiveSpeedMeter.setTotal(totalSize);
                    receiveSpeedMeter.finish();
                }
                for (ReceiveListener listener : receiveListeners) {

                    listener.onFileProgress(fileInfo, progress, progress * totalSize / 100, fileInfo.size, speed);
                }
            }
        }
    }

    @Override
    public void onFileReceived(FileMeta fileMeta, FileInfo fileInfo) {
        if (AppConfig.debugMode) {
            Log.e("Send", "*** onReceiveFileOK>>>" + fileInfo.hash + "【" + System.currentTimeMillis());
        }
        if (receiveListeners.size() > 0) {
            long cost = 0;
            if (receiveSpeedMeter == null) {
                receiveSpeedMeter = TransferSpeedMeter.create();
            }
            if (receiveSpeedMeter.isActive()) {
                receiveSpeedMeter.update(fileInfo.size, lastProgress);
                cost = receiveSpeedMeter.finish();
            }
            for (ReceiveListener callback : receiveListeners) {
                callback.onFileDone(fileInfo, cost);
            }
        }
    }

    @Override
    public void onReceiveFileFailed(FileMeta fileMeta, FileInfo fileInfo) {
        for (ReceiveListener callback : receiveListeners) {
            callback.onFileError(fileInfo);
        }
    }

    @Override
    public void onReceiveFileCancelled(FileMeta fileMeta, FileInfo fileInfo) {
        for (ReceiveListener callback : receiveListeners) {
            callback.onFileAborted(fileInfo);
        }
    }

    @Override
    public void onAllReceiveCancelled(FileMeta fileMeta) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***onAllReceiveFileCancelOK***[" + System.currentTimeMillis());
        }
        if (sendCancelCallback != null) {
            sendCancelCallback.cancel();
        }
        for (ReceiveListener listener : receiveListeners) {
            listener.onAllCancelled();
        }
    }

    @Override
    public void onAllFilesReceived(FileMeta connectTarget) {
        for (ReceiveListener listener : receiveListeners) {
            listener.onAllDone();
        }

    }


    @Override
    public void onAllFilesSent(long sessionId, FileMeta shareServer) {
        if (sessionId == this.sessionId) {
            for (SendListener listener : sendListeners) {
                listener.onFinished();
            }
        }
    }

    @Override
    public void onRawData(byte[] serializeMsg) {
        Object packet = Serializer.deserialize(serializeMsg);
        if (AppConfig.debugMode) {
            Log.e("Send", "****onReceiveByteMessage***【" + System.currentTimeMillis());
        }
        if (AppConfig.debugMode) {
            Log.e("Send", ">>> recMsg byte array:" + (serializeMsg == null ? "NULL" : serializeMsg.length));
        }
        if (AppConfig.debugMode) {
            Log.e("Send", ">>> recMsg unserialize Message :" + packet);
        }
        try {
            Packet resp = (Packet) packet;

            if (resp != null) {
                for (FileListener listener : fileListeners) {
                    listener.onMessage(resp);
                }
            } else {
                if (clientCallback != null) {
                    clientCallback.onEmpty();
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void setMessageBuffer(int bufferSize) {
        if (AppConfig.debugMode) {
            Log.d("Send", "***setMessageBuffer***bufferSize=" + bufferSize + "[" + System.currentTimeMillis());
        }
        if (apController != null) {
            NioProcessor.sendBufferSize = bufferSize;
        }
    }


}
