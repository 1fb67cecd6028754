/*
 * Sets up this device's record, starts either a listening server or a connecting client on the
 * shared executor, and runs file transfers and cancellations through the active connection's
 * MessageChannelHandler. Callers must call createLocalDevice before start, and start before
 * connecting, sending or cancelling. Engine callbacks answer the peer with numbered file commands
 * built by MessageFactory and step through the receive list one file at a time. A finished,
 * refused or missing file is marked and the next one is requested, and once none remain the
 * all-received command goes out. The device table is cleared on start and on close, and close
 * finishes its reset asynchronously through resetHandler.
 */
package com.cyvotor.easyshare.sdk.nio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.factory.ExecutorHolder;
import com.cyvotor.easyshare.sdk.factory.MessageFactory;
import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.callback.TransferListener;
import com.cyvotor.easyshare.sdk.nio.db.DBOperator;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.wifi.listener.ProgressHandler;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the transfer engine and the UI: it owns either a server or a client, never both, and
 * relays each TransferListener callback to the ProgressHandler.
 */
public class NioProcessor implements TransferListener {

    /**
     * Both are 1024 * 1024 * 3 = 3,145,728 bytes, and as public static fields they are shared by
     * every instance.
     */
    public static int sendBufferSize =  1024 * 1024 * 3;
    public static int receiveBufferSize = 1024 * 1024 * 3;

    /**
     * getMessageHandler reads only one of these two fields, chosen by isServer. resetHandler sets
     * both back to null once a stop completes.
     */
    private NioTransferServer server;
    private NioTransferClient client;
    /**
     * Must be created by createLocalDevice before either start overload runs, since start reads
     * its state, size and the object itself without a null check.
     */
    private FileMeta localDevice;
    /**
     * Holds the device passed to the most recent onRegisterNewClient call.
     */
    private FileMeta clientUser;
    /**
     * Only the boolean start overload sets this. The port overload uses whatever value is already
     * here, which is false (client) on a fresh instance.
     */
    private boolean isServer;
    private ProgressHandler progressHandler;
    private DBOperator dbOperator;
    private Context context;

    /**
     * Becomes true only after a server or client has been handed to the executor. close uses it to
     * choose between a full shutdown and an immediate UI reset.
     */
    private boolean running = false;

    /**
     * start overwrites this with its retry argument.
     */
    private int retryLimit = 5;
    private int pendingCount = 0;

    /**
     * The context is kept for start, which uses it to obtain the DBOperator instance.
     */
    public NioProcessor(Context context) {
        this.context = context;
    }

    /**
     * The listening port comes from localDevice.state, which createLocalDevice sets to 1317. The
     * retry count and handler are passed on unchanged.
     */
    public boolean start(int retry, ProgressHandler progressHandler, boolean isServer) {
        this.isServer = isServer;
        return start(retry, progressHandler, localDevice.state);
    }

    /**
     * In client mode the port is ignored, because the client only connects later through connect.
     */
    public boolean start(int retry, ProgressHandler progressHandler, int port) {
        this.progressHandler = progressHandler;
        dbOperator = DBOperator.getInstance(context);
        dbOperator.openDatabase();
        // Clearing every row and then inserting the local device means the device table holds only
        // this device until peers register.
        dbOperator.deleteAll();
        // Logs the device id, which createLocalDevice stores in size.
        TransferLogger.info("local remoteUserInfo : " + localDevice.size);
        dbOperator.insertDevice(localDevice);
        this.retryLimit = retry;
        try {
            if (isServer) {
                server = new NioTransferServer(localDevice, this);
                // A non-zero result from startServer counts as success. On zero, the database
                // opened above is closed and the half-built server is dropped before returning
                // false.
                if (0 != server.startServer(port)) {
                    ExecutorHolder.getExecutor().execute(server);
                    running = true;
                    return true;
                } else {
                    dbOperator.close();
                    server = null;
                    return false;
                }
            } else {
                client = new NioTransferClient(localDevice, this);
                // The client runs on the executor immediately, but no connection exists until
                // connect is called with a remote device.
                ExecutorHolder.getExecutor().execute(client);
                running = true;
                return true;
            }
        } catch (IOException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
            return false;
        }
    }

    /**
     * The current time in milliseconds serves as the device id and is stored in size, so two
     * devices created within the same millisecond get the same id. The returned value equals
     * localDevice.size. The device's own address goes in checksum, the device table's ip column.
     */
    public long createLocalDevice(String name, String nickname, int kind) {
        localDevice = new FileMeta();
        long deviceId = System.currentTimeMillis();
        localDevice.size = deviceId;
        localDevice.name = name;
        localDevice.path = nickname;
        localDevice.kind = kind;
        // start(int, ProgressHandler, boolean) later passes this value as the server's listening
        // port.
        localDevice.state = 1317;
        localDevice.checksum = WifiApManager.getLocalIpAddress();
        return deviceId;
    }

    /**
     * Requires createLocalDevice to have run first. The id, state and address keep the values set
     * there.
     */
    public void updateLocalDevice(String name, String nickname, int kind) {
        localDevice.name = name;
        localDevice.path = nickname;
        localDevice.kind = kind;
    }

    public FileMeta getLocalDevice() {
        return localDevice;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * When running, the flag is cleared first, then the device table is emptied and closed, then
     * the active server or client is stopped. The UI's onReset arrives later, through
     * resetHandler.
     */
    public void close() {
        if (running) {
            running = false;

            if (dbOperator != null && dbOperator.isOpen()) {
                dbOperator.deleteAll();
                dbOperator.close();
            }
            TransferLogger.info("closeProcessor");

            // The server is checked first, so a client is stopped only when no server object
            // exists.
            if (server != null) {
                server.stop(resetHandler);
            } else if (client != null) {
                client.stop(resetHandler);
            }
        } else {
            // When nothing was started, the UI is reset at once. progressHandler can still be null
            // here if start was never called.
            running = false;
            if (progressHandler != null) {
                progressHandler.onReset();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Only message 16 completes the reset. Any other what value is ignored, so server,
            // client and the UI state stay as they are.
            if (what == 16) {
                server = null;
                client = null;
                progressHandler.onReset();
            }
        }
    };

    /**
     * Always returns true at once, because the connection attempts run on a separate thread.
     * Failure is reported later through connectServerFailed.
     */
    public boolean connect(final FileMeta remoteDevice) {
        connectWithRetry(remoteDevice);
        return true;
    }

    /**
     * Requires a started client, since client.connect is called without a null check.
     */
    private void connectWithRetry(final FileMeta remoteDevice) {
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each IOException decrements the count, and failure is declared only once it
                // drops below zero. Starting at 5, that allows six attempts in total, with a
                // one-second sleep after each of the first five failures.
                int retries = 5;
                do {
                    try {
                        TransferLogger.info("newClientChannel：准备连接中，剩余重试次数为："+retries);
                        client.connect(remoteDevice);
                        break;
                    } catch (IOException ex) {
                        TransferLogger.error(Log.getStackTraceString(ex));
                        retries--;
                        if (retries < 0) {
                            TransferLogger.info("newMessageClientChannel：超过："+retries+"次重试连接失败，返回onConnectServerFailed");
                            connectServerFailed(remoteDevice);
                            return;
                        } else {
                            TransferLogger.info("newMessageClientChannel：连接异常，1秒后进行重试连接，剩余重试次数为："+retries);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex2) {
                                TransferLogger.info(Log.getStackTraceString(ex2));
                            }
                        }
                    }
                } while (true);
                TransferLogger.info("newMessageClientChannel：连接中，等待连接返回");
            }
        });
        connectThread.start();
    }

    /**
     * Each step fetches the handler and catches ClosedChannelException on its own, so a failure
     * while adding does not stop the removal.
     */
    public void updatePeer(FileMeta remoteDevice) {
        addPeerToChannel(remoteDevice);
        removePeerFromChannel(remoteDevice);
    }

    private void addPeerToChannel(FileMeta remoteDevice) {
        try {
            MessageChannelHandler messageChannelHandler = getMessageHandler();
            if (null != messageChannelHandler) {
                messageChannelHandler.onPeerAdded(remoteDevice);
            }
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
    }

    private void removePeerFromChannel(FileMeta remoteDevice) {
        try {
            MessageChannelHandler messageChannelHandler = getMessageHandler();
            if (null != messageChannelHandler) {
                messageChannelHandler.onPeerRemoved(remoteDevice);
            }
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns false only when the handler reports the send failed or the channel is closed. When
     * there is no handler at all, control falls through and the result is true.
     */
    public boolean sendMessage(BaseMessage message) {
        boolean done = false;
        try {
            MessageChannelHandler messageChannelHandler = getMessageHandler();
            if (null != messageChannelHandler) {
                done = messageChannelHandler.sendMessage(message);
                if (!done) {
                    TransferLogger.info("nioprocessor: Send message failed, can not find channel by the userid.");
                    return done;
                } else {
                    TransferLogger.info("nioprocessor: Send message OK.");
                }
            }
            done = true;
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
        return done;
    }

    /**
     * The whole list travels as one batch message from localDevice to remoteDevice. Without a
     * handler nothing is sent, and the failure is logged rather than reported to the UI.
     */
    public void sendFiles(FileMeta remoteDevice, List<FileInfo> fileList) {
        TransferLogger.info("Begin file transfer test...");
        TransferLogger.info("发送 fileList... -- remote userId: " + remoteDevice + " - 文件数量：" + fileList.size());
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        if (null != messageChannelHandler) {
            try {
                messageChannelHandler.sendMessage(MessageFactory.createFileBatch(localDevice, remoteDevice, fileList));
            } catch (ClosedChannelException ex) {
                TransferLogger.error(Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Returns null before start and after resetHandler has cleared the endpoints. Callers that
     * skip the null check rely on a running processor.
     */
    private MessageChannelHandler getMessageHandler() {
        if(isServer) {
            if (null == server) {
                return null;
            }
            return server.getConnectionManager();
        }
        if (null == client) {
            return null;
        }
        return client.getConnectionManager();
    }

    /**
     * The session id comes from the connection manager for that device. Any value of 0 or below is
     * reported as 0 and no receive list is registered.
     */
    public long startFileTransfer(FileMeta remoteDevice, String targetPath, List<FileInfo> fileList) {
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        long sessionID = messageChannelHandler.getSessionId(remoteDevice);
        if (0 >= sessionID) {
            TransferLogger.error("Get Session ID Error");
            return 0;
        }
        startFileTransfer(sessionID, remoteDevice, targetPath, fileList);
        return sessionID;
    }

    /**
     * Requires a non-empty targetPath: for an empty string, substring(-1, 0) throws
     * StringIndexOutOfBoundsException.
     */
    public long startFileTransfer(long sessionID, FileMeta remoteDevice, String targetPath, List<FileInfo> fileList) {
        String lastChar = targetPath.substring(targetPath.length() - 1, targetPath.length());
        // Ensures the path ends with a separator, for example "/sdcard/recv" becomes
        // "/sdcard/recv/", while "/sdcard/recv/" is kept as is.
        if(!lastChar.equals("/")) {
            targetPath += "/";
        }

        MessageChannelHandler messageChannelHandler = getMessageHandler();
        messageChannelHandler.addReceiveFileList(sessionID, remoteDevice, copyFileInfos(fileList), targetPath);
        return sessionID;
    }

    /**
     * Each entry is copied through FileInfo.copy.
     */
    private List<FileInfo> copyFileInfos(List<FileInfo> fileInfos) {
        // Building a new list means that later adding or removing entries in the caller's list
        // does not change the list handed to the connection manager.
        List<FileInfo> copied = new ArrayList<>();
        for (FileInfo f: fileInfos) {
            copied.add(f.copy());
        }
        return copied;
    }

    private boolean cancelSendOneFile(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        // A null fileInfo is sent to the transfer manager as file id 0. The file's createdAt value
        // is otherwise used as its id throughout this class.
        long fileID = (null != fileInfo)? fileInfo.createdAt: 0;

        MessageChannelHandler messageChannelHandler = getMessageHandler();
        TransferLogger.error(" -- cancelSendOneFile -- sessionID: " + sessionID);
        boolean done = false;
        if (null != messageChannelHandler) {
            done = messageChannelHandler.getTransferManager().cancelSendTask(sessionID, fileID);
            // When the transfer manager reports no task was cancelled, the cancel is confirmed
            // from here through onSendFileCancelOK.
            if(!done) {
                onSendFileCancelOK(sessionID, remoteUser, fileInfo);
            }
            // The result is true whenever a handler exists, whatever the transfer manager
            // returned.
            done = true;
        }
        return done;
    }

    /**
     * Used when the session is unknown (0): the transfer manager finds the task by file id and
     * returns its session.
     */
    public boolean cancelSendOneFile(FileMeta remoteUser, FileInfo fileInfo) {
        long fileID = (null != fileInfo)? fileInfo.createdAt: 0;
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        TransferLogger.error(" -- cancelSendOneFile -- userID: " + remoteUser.size);
        boolean done = false;
        if (null != messageChannelHandler) {
            long sessionID = messageChannelHandler.getTransferManager().cancelSendTaskByFile(fileID);
            // A returned session of 0 makes this method send the cancel confirmation itself, with
            // session 0. Any other value leaves the confirmation to other code.
            if(sessionID == 0) {
                onSendFileCancelOK(sessionID, remoteUser, fileInfo);
            }
            done = true;
        }
        return done;
    }

    private boolean cancelPendingSend(long sessionID, FileMeta remoteDevice) {
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        boolean done = false;
        if (null != messageChannelHandler) {
            // File id 0 is passed here rather than a specific file. The peer is notified only when
            // this call returns true.
            done = messageChannelHandler.getTransferManager().cancelSendTask(sessionID, 0);
        }

        //notify
        if(done) {
            notifySendCanceled(sessionID, remoteDevice);
        }
        return done;
    }

    public boolean cancelAllSends(FileMeta remoteDevice) {
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        boolean done = false;
        if (null != messageChannelHandler) {
            done = messageChannelHandler.getTransferManager().cancelAllSends();
        }

        //notify
        if(done) {
            // Session 0 is sent with the notice, because this cancels across all sessions rather
            // than one.
            notifySendCanceled(0, remoteDevice);
        }
        return done;
    }

    /**
     * Sends command 4432 with the file to the remote device. The log line after the send runs even
     * when there is no handler, so it does not prove a message went out.
     */
    private void notifyReceiveCanceled(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.error("NioProcessor: -- cancelReceiveOneFile -- sessionID: " + sessionID);
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        try {
            if (null != messageChannelHandler) {
                messageChannelHandler.sendMessage(MessageFactory.createFileCommand(sessionID, localDevice, remoteUser, 4432, fileInfo));
            }
            TransferLogger.error(" -- onReceivingFileCanceled -- 发送消息通知对方取消发送.");
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
    }

    /**
     * Same as notifyReceiveCanceled with session 0, for failures whose session is unknown.
     */
    public void cancelReceive(FileMeta remoteUser, FileInfo fileInfo) {
        long sessionID = 0;
        notifyReceiveCanceled(sessionID, remoteUser, fileInfo);
    }

    private void cancelReceiveOneFile(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.error(" -- cancelReceiveOneFile -- " + remoteUser);
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        if (null != messageChannelHandler) {
            // The transfer manager is tried first. Only when it has no matching task is the file
            // removed from the connection manager's list for that device (remoteUser.size) and
            // file id.
            boolean done = messageChannelHandler.getTransferManager().cancelReceiveTask(sessionID, fileInfo.createdAt);
            if (!done) {
                done = messageChannelHandler.cancelReceiveOneFile(sessionID, remoteUser.size, fileInfo.createdAt);
                if (done) {
                    // Command 16 does not request the next file in notifyNext. It only reports the
                    // file to the UI as cancelled or failed according to retryCount.
                    notifyNext(sessionID, remoteUser, fileInfo, 16);
                }
            }
        }
    }

    private void cancelReceiveFileDirect(FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.error(" -- cancelReceiveOneFile -- " + remoteUser);
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        if (null != messageChannelHandler) {
            // A returned session of 0 leads to the handler's list lookup by device and file.
            // notifyNext then receives session 0.
            long sessionID = messageChannelHandler.getTransferManager().cancelReceiveTaskByFile(fileInfo.createdAt);
            if (0 == sessionID) {
                boolean done = messageChannelHandler.cancelReceiveFile(remoteUser.size, fileInfo.createdAt);
                if (done) {
                    notifyNext(sessionID, remoteUser, fileInfo, 16);
                }
            }
        }
    }

    private boolean cancelPendingReceive(long sessionID, FileMeta remoteDevice) {
        boolean done = false;
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        if (null != messageChannelHandler) {
            // Pending files of the session are dropped before the running receive tasks are
            // cancelled with file id 0. Only the second result is returned.
            messageChannelHandler.cancelPendingFiles(sessionID);
            done = messageChannelHandler.getTransferManager().cancelReceiveTask(sessionID, 0);
        }
        return done;
    }

    private boolean cancelAllReceives(FileMeta remoteDevice) {
        boolean done = false;
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        if (null != messageChannelHandler) {
            // Works per device rather than per session: queued session files go first, then the
            // transfer manager's receive tasks for that device.
            messageChannelHandler.cancelSessionFiles(remoteDevice);
            done = messageChannelHandler.getTransferManager().cancelReceiveTasks(remoteDevice);
        }
        return done;
    }

    @Override
    public void onConnectServerOK() {
        TransferLogger.info("CallBack: onConnectServerOK");
    }

    @Override
    public void connectServerFailed(FileMeta remoteDevice) {
        TransferLogger.info("CallBack: onConnectServerFailed");
        progressHandler.onConnectFailed(remoteDevice);
    }

    /**
     * Needs the database opened by start. The client is stored in the device table before the list
     * is queried, so the list sent back includes it together with the local device and any client
     * registered since start.
     */
    @Override
    public void onRegisterNewClient(FileMeta clientDevice) {
        TransferLogger.info("onRegisterNewClient - clientUserID: " + clientUser);
        this.clientUser = clientDevice;
        TransferLogger.info("onRegisterNewUser － " + clientDevice.path);
        dbOperator.insertDevice(clientDevice);
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        if (null != messageChannelHandler) {
            try {
                messageChannelHandler.sendMessage(MessageFactory.createDeviceList(localDevice, clientDevice, dbOperator.queryDevices()));
            } catch (ClosedChannelException ex) {
                TransferLogger.error(Log.getStackTraceString(ex));
            }
        }
        progressHandler.onPeerAttached(clientDevice);
    }

    @Override
    public void onRegisterOK(FileMeta remoteDevice, List<FileMeta> deviceList) {
        TransferLogger.info("CallBack: onRegisterOK");
        progressHandler.onPeersUpdated(remoteDevice, deviceList);
    }

    @Override
    public void onReceiveFileList(FileMeta remoteUser, List<FileInfo> fileList) {
        TransferLogger.info("onReceivedFileList -- new connect for file transfer");
        progressHandler.onFilesReady(remoteUser, fileList);
    }

    @Override
    public void onReceiveThumbnail(FileMeta remoteUser, FileInfo fileInfo, byte[] data) {
        TransferLogger.info("onReceiveFileThumbnail");
        progressHandler.onThumbnailReceived(remoteUser, fileInfo, data);
    }

    @Override
    public void onReceiveFileListAdded(long fileSessionID, FileMeta fromUser) {
        try {
            // A false result means the session has no file left to request, so the whole list is
            // reported as received.
            if (!getMessageHandler().sendNextFileRequest(fileSessionID, fromUser)) {
                notifyAllReceiveOK(fileSessionID, fromUser);
            }
        } catch (IOException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
    }

    @Override
    public boolean onRequestSendFile(long fileSessionID, FileMeta fromUser, FileInfo file) {
        TransferLogger.info("CallBack: onRequestSendFile");
        return progressHandler.canHandle(fromUser, file);
    }

    @Override
    public void onRemoteSendFileReady(long fileSessionID, FileMeta remoteUser, FileInfo fileInfo) {
        // The UI hears about the incoming file before the handler is checked, so it is told even
        // when the method then returns early.
        prepareReceiveFile(fileSessionID, remoteUser, fileInfo);
        MessageChannelHandler messageHandler = getMessageHandler();
        if (messageHandler == null) {
            TransferLogger.error("onRemoteSendFileReady messageHandler == null");
            return;
        }

        long handleID = messageHandler.getTransferManager().addReceiveTask(fileSessionID, remoteUser, fileInfo, messageHandler);
        if (handleID == -1) {
            // When the receive task cannot be added (-1), notifyNext with command 17 moves on to
            // the next file and reports this one as cancelled or failed.
            notifyNext(fileSessionID, remoteUser, fileInfo, 17);
        } else {
            try {
                // Command 4358 tells the sender the receive task is in place.
                messageHandler.sendMessage(MessageFactory.createFileCommand(fileSessionID, localDevice, remoteUser, 4358, fileInfo));
                TransferLogger.info("回发送消息 －－－ NIO_COMMAND_FILE_RECEIVE_READY");
            } catch (ClosedChannelException ex) {
                TransferLogger.error(Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void onRemoteReceiveFileReady(long fileSessionID, FileMeta remoteUser, FileInfo file) {
        long handleId = getMessageHandler().getTransferManager().addSendTask(fileSessionID, remoteUser, file);
        // When the send task cannot be added (-1), the cancel is confirmed to the peer and the UI
        // as if it had been cancelled.
        if (-1 == handleId) {
            onSendFileCancelOK(fileSessionID, remoteUser, file);
        }
    }

    @Override
    public void onAllSendFileCancelOK(long sessionId, FileMeta fromUser) {
        TransferLogger.info("CallBack: onAllRemoteSendFileCancelOK");
        handleAllReceiveCancel(sessionId, fromUser);
    }

    @Override
    public void onRequestFileNotFound(long fileID, FileMeta remoteUser, FileInfo file) {
        TransferLogger.info("CallBack: onRequestFileNotFound");
        // The first argument is used as the session id for the lookup and the next-file request,
        // as fileSessionID is in the other callbacks. The handler and the looked-up file are
        // dereferenced without null checks.
        MessageChannelHandler messageHandler = getMessageHandler();
        // mark the file as handled
        messageHandler.findReceiveFile(fileID, file.createdAt).chunkSize = 18;
        try {
            if(!messageHandler.sendNextFileRequest(fileID, remoteUser)) {
                notifyAllReceiveOK(fileID, remoteUser);
            }
        } catch (IOException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }

        // The UI gets both a not-found event and a receive-failed event for the file, whereas the
        // not-permitted path below reports only its own event.
        progressHandler.onRequestFileNotFound(remoteUser);
        progressHandler.onReceiveFileFailed(remoteUser, file);
    }

    @Override
    public void onRequestFileNotPermit(long fileSessionID, FileMeta remoteUser, FileInfo file) {
        TransferLogger.info("CallBack: onRequestFileNotPermit");
        MessageChannelHandler messageHandler = getMessageHandler();
        // mark the file as handled
        messageHandler.findReceiveFile(fileSessionID, file.createdAt).chunkSize = 18;
        try {
            if (!messageHandler.sendNextFileRequest(fileSessionID, remoteUser)) {
                notifyAllReceiveOK(fileSessionID, remoteUser);
            }
        } catch (IOException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }

        //notify one file failed
        progressHandler.onRequestFileNotPermit(remoteUser);
    }

    @Override
    public void onPrepareSendFile(long fileSessionID, FileMeta localUser, FileInfo file) {
        TransferLogger.info("CallBack: onPrepareSendFile");
        progressHandler.onSendFilePrepare(localUser, file);
    }

    @Override
    public void onBeginSendFile(long fileSessionID, FileMeta localUser, FileInfo file) {
        TransferLogger.info("CallBack: onBeginSendFile");
        progressHandler.onSendFileBegin(localUser, file);
    }

    public void prepareReceiveFile(long sessionID, FileMeta remoteUser, FileInfo file) {
        TransferLogger.info("CallBack: onPrepareReceiveFile");
        progressHandler.onReceiveFilePrepare(remoteUser, file);
    }

    @Override
    public void onAllFileReceiveOK(long sessionID, FileMeta remoteUser) {
        progressHandler.onAllFilesSent(sessionID, remoteUser);
    }

    @Override
    public void onBeginReceiveFile(long fileSessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onBeginReceiveFile");
        progressHandler.onReceiveFileBegin(remoteUser, fileInfo);
    }

    @Override
    public void onSendFileOK(long fileSessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onSendFileOK");
        progressHandler.onFileSent(remoteUser, fileInfo);
    }

    @Override
    public void onReceiveFileOK(long fileSessionID, FileMeta remoteUser, FileInfo file) {
        TransferLogger.info("CallBack: onReceivedFileOK");
        MessageChannelHandler messageHandler = getMessageHandler();
        // mark the file as handled
        messageHandler.findReceiveFile(fileSessionID, file.createdAt).chunkSize = 18;
        // The UI is told about this file before the next request. For the last file,
        // onFileReceived therefore comes before onAllFilesReceived.
        progressHandler.onFileReceived(remoteUser, file);
        try {
            if (!messageHandler.sendNextFileRequest(fileSessionID, remoteUser)) {
                notifyAllReceiveOK(fileSessionID, remoteUser);
            }
        } catch (IOException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onSendFileFailed(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onSendFileFailed");
        // Session 0 means the session is unknown, so the task is looked up by file id. Otherwise
        // it is cancelled by session and file.
        if (0 == sessionID) {
            cancelSendOneFile(remoteUser, fileInfo);
        } else {
            cancelSendOneFile(sessionID, remoteUser, fileInfo);
        }
    }

    @Override
    public void onReceiveFileFailed(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onReceivedFileFailed");
        // Both branches end in a 4432 cancel notice to the sender. The first carries session 0,
        // and the second carries the given session.
        if (0 == sessionID) {
            cancelReceive(remoteUser, fileInfo);
        } else {
            notifyReceiveCanceled(sessionID, remoteUser, fileInfo);
        }
    }

    @Override
    public void onSendFileCancel(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onSendFileCancel");
        if (0 == sessionID) {
            cancelSendOneFile(remoteUser, fileInfo);
        } else {
            cancelSendOneFile(sessionID, remoteUser, fileInfo);
        }
    }

    @Override
    public void onSendFileCancelOK(long fileSessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onSendFileCancelOK");
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        try {
            // Command 4433 tells the peer the send has stopped. The message is built even for
            // session 0.
            messageChannelHandler.sendMessage(MessageFactory.createFileCommand(fileSessionID, localDevice, remoteUser, 4433, fileInfo));
            TransferLogger.error(" -- onSendingFileCanceled -- 发送消息通知对方已经成功停止发送.");
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }

        // retryCount decides how the UI sees the outcome: 0 gives onSendFileCancelled, and a value
        // such as 2 gives onSendFileFailed.
        if (fileInfo.retryCount == 0) {
            progressHandler.onSendFileCancelled(remoteUser, fileInfo);
        } else {
            progressHandler.onSendFileFailed(remoteUser, fileInfo);
        }
    }

    @Override
    public void onReceiveFileCancel(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        handleReceiveFileCancel(sessionID, remoteUser, fileInfo);
    }

    public void handleReceiveFileCancel(long sessionID, FileMeta remoteUser, FileInfo fileInfo) {
        TransferLogger.info("CallBack: onReceiveFileCancel - sessionID: " + sessionID);
        // Session 0 selects the file-id lookup in cancelReceiveFileDirect. Any other id goes
        // through cancelReceiveOneFile.
        if (0 == sessionID) {
            cancelReceiveFileDirect(remoteUser, fileInfo);
        } else {
            cancelReceiveOneFile(sessionID, remoteUser, fileInfo);
        }
    }

    @Override
    public void notifyNext(long sessionID, FileMeta remoteUser, FileInfo fileInfo, int command) {
        try {
            // only command 17 moves on to the next file of the list
            if (command == 17) {
                if (!getMessageHandler().sendNextFileRequest(sessionID, remoteUser)) {
                    notifyAllReceiveOK(sessionID, remoteUser);
                }
            }
        } catch (IOException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }

        //notify one file failed
        if(fileInfo.retryCount == 0) {
            progressHandler.onReceiveFileCancelled(remoteUser, fileInfo);
        } else {
            progressHandler.onReceiveFileFailed(remoteUser, fileInfo);
        }
    }

    @Override
    public void onAllSendFileCancel(long sessionId, FileMeta clientUser) {
        // Session 0 cancels every send. Any other id cancels only the tasks of that session, with
        // file id 0.
        if (0 == sessionId) {
            cancelAllSends(clientUser);
        } else {
            cancelPendingSend(sessionId, clientUser);
        }
    }

    /**
     * Command 4436 carries no file. The handler is used without a null check, so this needs a
     * running endpoint.
     */
    public void notifySendCanceled(long sessionID, FileMeta remoteUser) {
        try {
            getMessageHandler().sendMessage(MessageFactory.createFileCommand(sessionID, localDevice, remoteUser, 4436, null));
            TransferLogger.error(" -- onSendingFileCanceled -- 发送消息通知对方已经成功停止发送.");
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }
    }

    public void handleAllReceiveCancel(long sessionId, FileMeta fromUser) {
        TransferLogger.info("CallBack: onAllReceiveFileCancel");
        if (0 == sessionId) {
            cancelAllReceives(fromUser);
        } else {
            cancelPendingReceive(sessionId, fromUser);
        }
        // The UI is told that all receives were cancelled regardless of whether either cancel step
        // found anything.
        finishReceiveCancel(sessionId, fromUser);
    }

    public void finishReceiveCancel(long sessionId, FileMeta fromUser) {
        TransferLogger.info("CallBack: onAllReceiveFileCancelOK");
        progressHandler.onAllReceiveCancelled(fromUser);
    }

    /**
     * Command 4437 tells the sender that the receive list is complete. The UI is informed even
     * when there is no handler to send it through.
     */
    public void notifyAllReceiveOK(long sessionID, FileMeta remoteUser) {
        TransferLogger.info("CallBack: onAllFileReceiveOK");
        MessageChannelHandler messageChannelHandler = getMessageHandler();
        try {
            if (null != messageChannelHandler) {
                messageChannelHandler.sendMessage(MessageFactory.createFileCommand(sessionID, localDevice, remoteUser, 4437, null));
            }
            TransferLogger.error(" -- onAllFileReceiveOK -- 发送NIO_COMMAND_FILE_ALL_RECEIVE_OK.");
        } catch (ClosedChannelException ex) {
            TransferLogger.error(Log.getStackTraceString(ex));
        }

        progressHandler.onAllFilesReceived(remoteUser);
    }

    @Override
    public void onReceiveBytes(byte[] data) {
        TransferLogger.info("CallBack: onReceivedByteMessage");
        progressHandler.onBytes(data);
    }

    @Override
    public void onDisconnectByRemote(FileMeta remoteUser, boolean connected) {
        TransferLogger.info("CallBack: onDisconnectByRemote");
        progressHandler.onDisconnectByRemote(remoteUser);
    }

    @Override
    public void onDisconnectByLocal(FileMeta remoteUser, boolean connected) {
        TransferLogger.info("CallBack: onDisconnectByLocal");
        progressHandler.onDisconnectByLocal(remoteUser);
    }

    @Override
    public void onDisconnectByException(FileMeta remoteUser, boolean connected) {
        TransferLogger.info("CallBack: onDisconnectByException");
        progressHandler.onDisconnectByException(remoteUser);
    }

    @Override
    public void onMessageSendOK(long messageID) {
        TransferLogger.info("CallBack: onMessageSendOK");
        progressHandler.onMessageSent(messageID);
    }

    @Override
    public void onMessageSendFailed(BaseMessage baseMessage) {
        TransferLogger.info("CallBack: onMessageSendFailed");
        progressHandler.onMessageSendFailed(baseMessage);
    }

    @Override
    public void onReceiveText(String received) {
        // Both the length and the full text are logged.
        TransferLogger.info("CallBack: onReceiveTextMessage － " + received.length());
        TransferLogger.info("CallBack: onReceiveTextMessage － " + received);
        progressHandler.onTextReceived(received);
    }

    @Override
    public void onThumbnailNotFound(FileMeta localUser, FileInfo file) {
        //ignored
    }

    @Override
    public void onSendProgress(long fileSessionID, FileMeta receiver, FileInfo fileInfo, int progress, float speed, long nextChunkSize) {
        progressHandler.onSendProgress(receiver, fileInfo, progress, speed, nextChunkSize);
    }

    @Override
    public void onReceiveProgress(long fileSessionID, FileMeta sender, FileInfo currentFile, int progress, float speed, long nextChunkSize) {
        progressHandler.onReceiveProgress(sender, currentFile, progress, speed, nextChunkSize);
    }
}
