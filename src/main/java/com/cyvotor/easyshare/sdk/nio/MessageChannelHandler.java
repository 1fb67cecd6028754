/*
 * Moves framed control messages over NIO socket channels and keeps the per-peer state around them.
 * readFromChannel reads a header made of a char tag and an int length. It passes 'F' frames to
 * FileTransferManager and deserializes 'M' frames into a BaseMessage, which processReceivedMessage
 * dispatches by type: it forwards the message, replies, updates the connection's attachment or
 * calls the TransferListener. Outgoing messages are routed by sendMessage or queued directly by
 * sendMessageToKey in a per-key list, and OP_WRITE is switched on. writeToChannel then frames and
 * writes one queued message per call, or a file chunk when the queue is empty. Both the read and
 * write paths finish by recomputing the key's interest set, and per-session lists of incoming
 * files are kept in a separate map under their own lock.
 */
package com.cyvotor.easyshare.sdk.nio;

import android.util.Log;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.callback.TransferListener;
import com.cyvotor.easyshare.sdk.nio.message.AckMessage;
import com.cyvotor.easyshare.sdk.nio.message.BaseMessage;
import com.cyvotor.easyshare.sdk.nio.message.BytesMessage;
import com.cyvotor.easyshare.sdk.nio.message.DeviceListMessage;
import com.cyvotor.easyshare.sdk.nio.message.FileChunkMessage;
import com.cyvotor.easyshare.sdk.nio.message.FileIndexMessage;
import com.cyvotor.easyshare.sdk.nio.message.FileListMessage;
import com.cyvotor.easyshare.sdk.nio.message.TextMessage;
import com.cyvotor.easyshare.sdk.nio.message.ValueMessage;
import com.cyvotor.easyshare.sdk.nio.model.FileGroup;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.model.FileTransfer;
import com.cyvotor.easyshare.sdk.factory.MessageFactory;
import com.cyvotor.easyshare.sdk.factory.Serializer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * MessageChannelHandler 类负责处理消息通道的读取和发送操作。
 */
public class MessageChannelHandler {

    /**
     * Shared with the FileTransferManager built in the constructor. It is woken before each
     * interest-set change, so a select already blocked on it returns and the next select uses the
     * new interest set.
     */
    private Selector selector;
    private TransferListener transferListener;
    private boolean isServer;
    /**
     * Its running flag is saved, cleared and restored around each interestOps change in this
     * class. It also records closed keys, which lets closeChannelSafely return at once when called
     * a second time for the same key.
     */
    private SelectionHandler keyGuard;

    /**
     * Keys learned from a TYPE_REGISTER_OK reply (case 4129), indexed by the sender's size field.
     * sendMessage consults this map only after registeredUserKeys has no valid key for the target.
     */
    private HashMap<Long, SelectionKey> otherUserKeys = new HashMap<>();
    /**
     * Keys of peers that sent TYPE_REGISTER_INFO (case 288), indexed by the sender's size field.
     * sendMessage looks here first, getSessionId reads from it, and closeChannelSafely removes the
     * closed peer's entry.
     */
    private HashMap<Long, SelectionKey> registeredUserKeys = new HashMap<>();
    /**
     * One FIFO of waiting messages per connection. sendMessageToKey creates it on first use and
     * pollPendingMessage drains it, and every access holds the "MESSAGE_LIST" lock. Java interns
     * string literals, so every block in the process that locks "MESSAGE_LIST" shares one monitor.
     */
    private HashMap<SelectionKey, LinkedList<BaseMessage>> pendingMessages = new HashMap<>();
    /**
     * Maps a session ID to the group of files expected from one peer, guarded by the interned
     * "RECEIVE_FILE_LIST" literal. addReceiveFileList fills it, sendNextFileRequest advances it,
     * and the find and cancel methods search or mark it.
     */
    private HashMap<Long, FileGroup> receiveFileLists = new HashMap<>();

    private FileMeta localDevice;
    private FileTransferManager transferManager;
    /**
     * Counts the file requests queued by sendNextFileRequest since the last addReceiveFileList
     * reset it to 0. It is only written into the log.
     */
    private int sendingFileCount = 0;

    /**
     * 构造函数。
     *
     * @param selector    NIO Selector
     * @param localDevice 本地设备信息
     * @param isServer    是否作为服务器
     * @param listener    传输监听器
     * @param keyGuard    键防护器
     */
    MessageChannelHandler(Selector selector, FileMeta localDevice, boolean isServer, TransferListener listener, SelectionHandler keyGuard) {
        this.localDevice = localDevice;
        this.transferListener = listener;
        this.selector = selector;
        this.keyGuard = keyGuard;
        this.isServer = isServer;
        // The transfer manager receives the same selector, device, listener and guard, so file
        // chunks and control messages share one selection loop and one listener. detachKeyRegistry
        // later drops this reference.
        this.transferManager = new FileTransferManager(selector, localDevice, listener, keyGuard);
    }

    /**
     * 断开与远程用户的连接。
     *
     * @param key            与远程用户关联的 SelectionKey
     * @param selectionKeyInfo 文件传输信息
     * @throws IOException 当关闭通道失败时抛出
     */
    private void disconnectChannel(SelectionKey key, FileTransfer selectionKeyInfo) throws IOException {
        // 与远程用户断开连接
        selectionKeyInfo.releaseResources();
        // closeChannelSafely resets the chunk states, releases the attachment's resources, closes
        // and cancels the channel and reports onDisconnectByException, so each read error that
        // comes through here ends with that callback.
        closeChannelSafely(key);
    }

    /**
     * 读取通道数据。
     *
     * @param key         与远程用户关联的 SelectionKey
     * @return            如果处理了消息，则返回 true
     * @throws IOException 处理错误时抛出
     */
    public boolean readFromChannel(SelectionKey key) throws IOException {
        try {
            // A null or cancelled key returns false without touching the channel. Every other path
            // below returns true, including the ones that close the connection, except a
            // NullPointerException on a still-valid key.
            if (null == key || key.isValid() == false) {
                return false;
            }

            // The attachment is the per-connection FileTransfer. It holds the header and body
            // buffers, the peer, the paused flag, the session offset and the chunk states that
            // writeToChannel and closeChannelSafely also use.
            FileTransfer selectionKeyInfo = (FileTransfer) key.attachment();
            SocketChannel client = (SocketChannel) key.channel();

            // 连接还没准备好
            if (!client.isConnected()) {
                // The peer and the paused flag are captured before closeChannelSafely releases the
                // attachment's resources. The listener then gets onDisconnectByException with
                // !paused as its flag.
                TransferLogger.error("连接还没有准备好，可能在finishConnect之后立即收到此数据");
                FileMeta fileMeta = selectionKeyInfo.peer;
                boolean readyToSetSelected = !selectionKeyInfo.paused;
                closeChannelSafely(key);
                if (transferListener != null) {
                    transferListener.onDisconnectByException(fileMeta, readyToSetSelected);
                }
                return true;
            }
            int readUnitSize = 0;
            // clear resets the header buffer, and the loop reads until no space remains, so a
            // header split across several TCP reads is reassembled. A read of -1 means the peer
            // closed its stream and the connection is torn down.
            selectionKeyInfo.lengthBuffer.clear();
            try {
                while (selectionKeyInfo.lengthBuffer.remaining() != 0) {
                    readUnitSize = client.read(selectionKeyInfo.lengthBuffer);
                    if (readUnitSize < 0) {
                        TransferLogger.error("####读取消息包头出错readUnitSize < 0");
                        disconnectChannel(key, selectionKeyInfo);
                        return true;
                    }
                }
            } catch (IOException e) {
                // Any IOException while reading the header closes the connection. The "Software
                // caused connection abort" text only adds an extra log line and does not change
                // the handling.
                TransferLogger.error(Log.getStackTraceString(e));
                // 连接被异常中断时断开连接
                if (e.getMessage() != null && e.getMessage().contains("Software caused connection abort")) {
                    TransferLogger.error("IOException:Software caused connection abort");
                }
                disconnectChannel(key, selectionKeyInfo);
                return true;
            }
            if (selectionKeyInfo.lengthBuffer.remaining() == 0) {
                // The header holds a 2-byte char tag followed by a 4-byte int length, matching the
                // 6 bytes writeToChannel puts before each body. flip switches the filled buffer to
                // reading from position 0.
                selectionKeyInfo.lengthBuffer.flip();
                char messageType = selectionKeyInfo.lengthBuffer.getChar();
                // FILE
                if (messageType == 'F') {
                    // For an 'F' frame the body is left in the socket. receiveFileChunk reads it
                    // using the announced length and gets this handler back for any messages it
                    // must queue.
                    int messageDataLength = selectionKeyInfo.lengthBuffer.getInt();
                    transferManager.receiveFileChunk(key, messageDataLength, this);
                }
                // MESSAGE
                else if (messageType == 'M') {
                    int messageDataLength = selectionKeyInfo.lengthBuffer.getInt();
                    // The body length must lie strictly between 0 and
                    // NioProcessor.receiveBufferSize. A length of 100 passes; 0, a negative value
                    // from a corrupt header, or a value equal to the limit closes the connection
                    // before anything is allocated.
                    if (messageDataLength <= 0 || messageDataLength >= NioProcessor.receiveBufferSize) {
                        TransferLogger.error("消息包长度读取错误， readUnitSize: " + readUnitSize + " - messageDataLength: " + messageDataLength + " - selectionKeyInfo.receiveMessageBuffer: " + selectionKeyInfo.writeBuffer);
                        disconnectChannel(key, selectionKeyInfo);
                        return true;
                    } else {
                        selectionKeyInfo.writeBuffer = null;
                        // Each message gets a fresh buffer sized exactly to its body, so the reads
                        // below cannot consume bytes that belong to the next frame's header.
                        selectionKeyInfo.writeBuffer = ByteBuffer.allocate(messageDataLength);
                        selectionKeyInfo.writeBuffer.clear();

                        int receivedCount = 0;
                        // Reading continues until the counted bytes equal the announced length.
                        // With a 100-byte body arriving as 60 and then 40 bytes, receivedCount
                        // goes 0, 60, 100 and the loop ends. End of stream (-1) closes the
                        // connection and drops the buffer.
                        while (receivedCount != messageDataLength) {
                            readUnitSize = client.read(selectionKeyInfo.writeBuffer);
                            if (readUnitSize < 0) {
                                // 读取消息出错
                                TransferLogger.error("读取消息出错readUnitSize < 0");
                                disconnectChannel(key, selectionKeyInfo);
                                selectionKeyInfo.writeBuffer.clear();
                                selectionKeyInfo.writeBuffer = null;
                                return true;
                            } else {
                                receivedCount += readUnitSize;
                                selectionKeyInfo.writeBuffer.remaining();
                            }
                        }

                        selectionKeyInfo.writeBuffer.flip();

                        TransferLogger.info("message channel read data to receiveMessageBuffer=" + selectionKeyInfo.writeBuffer + "need count: " + messageDataLength);

                        // bytesDone holds the time of the last completed read or write on this
                        // connection. writeToChannel updates the same field after every write that
                        // moves at least one byte.
                        selectionKeyInfo.bytesDone = System.currentTimeMillis();

                        TransferLogger.error("获取消息数据长度：" + messageDataLength + " - readPosition: " + selectionKeyInfo.writeBuffer.position());
                        byte[] messageData = new byte[messageDataLength];
                        selectionKeyInfo.writeBuffer.get(messageData);

                        // The body is a serialized BaseMessage. A null result from Serializer is
                        // ignored. Otherwise the message is dispatched, and dispatching may queue
                        // replies on this key or close it.
                        BaseMessage message = (BaseMessage) Serializer.deserialize(messageData);
                        if (message != null) {
                            processReceivedMessage(key, message);
                        }
                    }
                    // 读取完一个消息，释放接收缓存
                    selectionKeyInfo.writeBuffer = null;
                }
            } else if (readUnitSize < 0) {
                TransferLogger.error("####读取消息包头出错readUnitSize < 0");
                disconnectChannel(key, selectionKeyInfo);
                return true;
            }

            // 读完消息，设置下次关注的事件
            if (key == null || !key.isValid()) {
                // Dispatching can close the key, for example on a quit command, so the interest
                // set is changed only while the key is still valid.
                return true;
            }

            // The same pause, wake, set and restore sequence is used in writeToChannel and
            // sendMessageToKey. The saved value is restored rather than true, so the guard's flag
            // ends as the caller left it.
            boolean origin = keyGuard.isRunning();
            keyGuard.setRunning(false);
            
            this.selector.wakeup();

            // Queued messages, or a readChunkSize of 258 (logged as TRANSFER_SENDING), keep
            // OP_WRITE on so writing continues; otherwise only OP_READ remains, whatever
            // writeChunkSize is. For example, answering a heartbeat queues a reply, so both
            // operations are set.
            if (hasPendingMessage(key)) {
                TransferLogger.debug("haveNextMessage SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            } else if (selectionKeyInfo.readChunkSize == 258) {
                TransferLogger.debug("TRANSFER_SENDING SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            } else if (selectionKeyInfo.writeChunkSize == 259) {
                TransferLogger.debug("TRANSFER_RECEIVEING SelectionKey.OP_READ");
                key.interestOps(SelectionKey.OP_READ);
            } else {
                TransferLogger.debug("Other Read SelectionKey.OP_READ");
                key.interestOps(SelectionKey.OP_READ);
            }
            
            keyGuard.setRunning(origin);
            
            return true;
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above, such as from a missing attachment, is
            // swallowed. The method then returns true only when the key is null or no longer
            // valid, and false for a valid key.
            return key == null || !key.isValid();
        }
    }

    /**
     * 处理接收到的消息。
     *
     * @param key     与远程用户关联的 SelectionKey
     * @param message 接收到的消息
     * @throws IOException 处理错误时抛出
     */
    private void processReceivedMessage(SelectionKey key, BaseMessage message) throws IOException {
        try {
            if (null == key || key.isValid() == false) {
                return;
            }

            // Registration and register commands below store the peer and session offset in this
            // attachment, which closeChannelSafely and getSessionId read later.
            FileTransfer selectionKeyInfo = (FileTransfer) key.attachment();

            TransferLogger.info("receivedMessageProcess");

            // 不是发给当前用户的消息，转发给目标用户
            if (message.to != null && message.to.size != localDevice.size) {
                sendMessage(message);
                TransferLogger.info("消息转发至：" + message.to);
            } else {
                TransferLogger.info("receivedMessageProcess - 是当前用户的消息，开始进行处理：" + message.type);
                switch (message.type) {
                    // TYPE_REGISTER_INFO
                    case 288: {
                        // The sender becomes this connection's peer, and its sequence becomes the
                        // session offset that getSessionId returns. The key is registered with the
                        // transfer manager for sending and receiving, and the sender's size is
                        // mapped to this key so sendMessage can reach it.
                        TransferLogger.info("接受用户注册信息 － " + ((AckMessage) message).from.path);
                        AckMessage info = (AckMessage) message;
                        selectionKeyInfo.peer = info.from;
                        selectionKeyInfo.offset = info.sequence;

                        transferManager.addSendKey(selectionKeyInfo.offset, key);
                        transferManager.addReceiveKey(selectionKeyInfo.offset, key);

                        registeredUserKeys.put(info.from.size, key);
                        if (transferListener != null) {
                            transferListener.onRegisterNewClient(info.from);
                        }
                        break;
                    }
                    // 通道命令消息
                    case 304: {
                        ValueMessage opTypeMessage = (ValueMessage) message;
                        switch (opTypeMessage.value) {
                            // NIO_COMMAND_ALIVE
                            case 4112:
                                // Unless the connection is paused, startTime is stamped with the
                                // current time and completed is cleared. An ALIVE_OK (4113) reply
                                // is then queued back to the sender on this same key.
                                TransferLogger.error("消息通道 - 收到 - NIO_COMMAND_ALIVE");
                                if (selectionKeyInfo.paused == false) {
                                    selectionKeyInfo.startTime = System.currentTimeMillis();
                                    selectionKeyInfo.completed = false;
                                }
                                sendMessageToKey(key, MessageFactory.createCommand(localDevice, opTypeMessage.from, 4113));
                                break;
                            // NIO_COMMAND_ALIVE_OK
                            case 4113:
                                TransferLogger.error("消息通道 - 收到 - NIO_COMMAND_ALIVE_OK");
                                selectionKeyInfo.completed = false;
                                // 收到心跳回应后重置startTime
                                selectionKeyInfo.startTime = 0L;
                                break;
                            // NIO_COMMAND_REQUEST_OPTYPE
                            case 4128:
                                // The reply is built with session 0L and the value 1, and it goes
                                // back on the key the request arrived on rather than through
                                // sendMessage routing.
                                TransferLogger.info("收到 - NIO_COMMAND_REQUEST_OPTYPE, 并回送当前类型：CHANNEL_OP_TYPE_MESSAGE");
                                sendMessageToKey(key, MessageFactory.createOpType(0L, localDevice, opTypeMessage.from, 1));
                                break;
                            // NIO_COMMAND_REQUEST_REGISTER
                            case 4144:
                                // The requester is stored as this connection's peer before the
                                // handshake reply is queued, so the attachment names the peer even
                                // before any registration message arrives.
                                TransferLogger.info("收到 - NIO_COMMAND_REQUEST_REGISTER");
                                selectionKeyInfo.peer = opTypeMessage.from;
                                sendMessageToKey(key, MessageFactory.createHandshake(localDevice, opTypeMessage.from));
                                TransferLogger.info("回发送消息 －－－ TYPE_REGISTER_INFO");
                                break;
                            // NIO_COMMAND_QUIT_NORMAL
                            case 4160: {
                                // The peer and !paused are read before the close releases the
                                // attachment. The listener gets onDisconnectByRemote first, and
                                // closeChannelSafely then reports onDisconnectByException for the
                                // same peer.
                                TransferLogger.info("收到 －－－ NIO_COMMAND_QUIT_NORMAL");

                                FileMeta fileMeta = selectionKeyInfo.peer;
                                boolean readyToSetOnline = !selectionKeyInfo.paused;

                                if (null != transferListener) {
                                    transferListener.onDisconnectByRemote(fileMeta, readyToSetOnline);
                                }
                                closeChannelSafely(key);
                                break;
                            }
                            // NIO_COMMAND_QUIT_NORMAL_OK
                            case 4176: {
                                // In the reverse order of the quit request, the channel is closed
                                // first and onDisconnectByLocal follows, using the peer and flag
                                // captured before the close.
                                TransferLogger.info("收到 －－－ NIO_COMMAND_QUIT_NORMAL_OK");

                                FileMeta fileMeta = selectionKeyInfo.peer;
                                boolean readyToSetOnline = !selectionKeyInfo.paused;
                                closeChannelSafely(key);

                                if (transferListener != null) {
                                    transferListener.onDisconnectByLocal(fileMeta, readyToSetOnline);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    // 文件命令消息
                    case 320: {
                        FileIndexMessage stateMessage = (FileIndexMessage) message;
                        switch (stateMessage.index) {
                            // NIO_COMMAND_FILE_REQUEST
                            case 4355: {
                                // This is a request for one of our files, and fileInfo.id is used
                                // as a local path. An existing file gets SEND_READY (4357) and
                                // onRequestSendFile. A missing file gets NOT_FOUND (4360), a
                                // retryCount of 800 as the marker and onSendFileFailed. A request
                                // without file info gets FILE_INVALID (4361).
                                TransferLogger.info("收到 －－－ TYPE_MESSAGE_FILE_REQUEST, fileID: " + stateMessage.file.createdAt);
                                transferListener.onPrepareSendFile(stateMessage.sequence, stateMessage.from, stateMessage.file);

                                FileInfo fileInfo = stateMessage.file;
                                File requestFile = null;
                                if (fileInfo != null) {
                                    requestFile = new File(fileInfo.id);
                                    if (requestFile.exists()) {
                                        TransferLogger.info("找到文件：" + fileInfo.id);
                                        TransferLogger.info("onRequestSendFile － 发送消息 NIO_COMMAND_FILE_SEND_READY");
                                        sendMessage(MessageFactory.createFileCommand(stateMessage.sequence, localDevice, stateMessage.from, 4357, fileInfo));
                                    } else {
                                        TransferLogger.info("onRequestSendFile － 发送消息 NIO_COMMAND_FILE_NOT_FOUND , filepath : " + fileInfo.id);
                                        sendMessage(MessageFactory.createFileCommand(stateMessage.sequence, localDevice, stateMessage.from, 4360, fileInfo));

                                        if (stateMessage.file != null)
                                             stateMessage.file.retryCount = 800;// 标记文件不存在
                                    }

                                    if (null != transferListener) {
                                        if (stateMessage.file.retryCount == 800)
                                            transferListener.onSendFileFailed(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                        else
                                            transferListener.onRequestSendFile(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                    }
                                } else {
                                    sendMessage(MessageFactory.createFileCommand(stateMessage.sequence, localDevice, stateMessage.from, 4361, stateMessage.file));
                                }
                                break;
                            }
                            // NIO_COMMAND_FILE_SEND_READY
                            case 4357:
                                // The two branches differ only in the log line. Either way the
                                // listener is told that the remote side is ready to send the named
                                // file.
                                if (receiveFileLists == null) {
                                    TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_SEND_READY, fileID: " + stateMessage.file.createdAt + " - toreceiveFileList is null.");
                                } else {
                                    TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_SEND_READY, fileID: " + stateMessage.file.createdAt);
                                }
                                transferListener.onRemoteSendFileReady(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                break;
                            // NIO_COMMAND_FILE_RECEIVE_READY
                            case 4358: {
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_RECEIVE_READY");
                                FileInfo fileInfo = stateMessage.file;
                                transferListener.onRemoteReceiveFileReady(stateMessage.sequence, stateMessage.from, fileInfo);
                                break;
                            }
                            // NIO_COMMAND_FILE_REMOTE_RECEIVE_OK
                            case 4359:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_REMOTE_RECEIVE_OK");
                                break;
                            // NIO_COMMAND_FILE_NOT_FOUND
                            case 4360:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_NOT_FOUND " + stateMessage.sequence);
                                if (null != transferListener) {
                                    transferListener.onRequestFileNotFound(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                }
                                break;
                            // NIO_COMMAND_FILE_INVALID
                            case 4361:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_INVALID");
                                if (null != transferListener) {
                                    transferListener.onRequestFileNotPermit(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                }
                                break;
                            // NIO_COMMAND_FILE_THUMBNAIL_REQUEST
                            case 4384: {
                                // The thumbnail is built from the requested file and its mimeType.
                                // If mimeType is null or no thumbnail message could be built,
                                // THUMBNAIL_NOT_FOUND (4385) is sent, which the requester turns
                                // into onThumbnailNotFound.
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_THUMBNAIL_REQUEST" + ", fileID: " + stateMessage.file.createdAt);
                                FileInfo fileInfo = stateMessage.file;
                                FileChunkMessage thumbnailMessage = MessageFactory.createThumbnailMessage(localDevice, stateMessage.from, fileInfo, fileInfo.mimeType);
                                if (null != fileInfo.mimeType && thumbnailMessage != null) {
                                    sendMessage(thumbnailMessage);
                                } else {
                                    TransferLogger.info("发送 －－－ NIO_COMMAND_FILE_THUMBNAIL_NOT_FOUND, fileID: " + stateMessage.file.createdAt);
                                    sendMessage(MessageFactory.createFileCommand(stateMessage.sequence, localDevice, stateMessage.from,
                                            4385, fileInfo));
                                }
                                break;
                            }
                            // NIO_COMMAND_FILE_THUMBNAIL_NOT_FOUND
                            case 4385:
                                transferListener.onThumbnailNotFound(stateMessage.from, stateMessage.file);
                                break;
                            // NIO_COMMAND_FILE_CANCEL_SEND
                            case 4432:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_CANCEL_SEND");
                                transferListener.onSendFileCancel(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                break;
                            // NIO_COMMAND_FILE_CANCEL_SEND_OK
                            case 4433:
                                // A nonzero file offset is stored in the transfer manager's
                                // cancelled-ID map. sendNextFileRequest checks that map, marks
                                // matching files 19 and never requests them. An offset of 0 is not
                                // recorded.
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_CANCEL_SEND_OK");
                                if (stateMessage.file.offset != 0L) {
                                    transferManager.getCancelledIds().put(stateMessage.file.offset, stateMessage.file.offset);
                                }
                                transferListener.onReceiveFileCancel(stateMessage.sequence, stateMessage.from, stateMessage.file);
                                break;
                            // NIO_COMMAND_FILE_CANCEL_SEND_ALL
                            case 4435:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_CANCEL_SEND_ALL");
                                transferListener.onAllSendFileCancel(stateMessage.sequence, stateMessage.from);
                                break;
                            // NIO_COMMAND_FILE_CANCEL_SEND_ALL_OK
                            case 4436:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_CANCEL_SEND_ALL_OK");
                                transferListener.onAllSendFileCancelOK(stateMessage.sequence, stateMessage.from);
                                break;
                            // NIO_COMMAND_FILE_ALL_RECEIVE_OK
                            case 4437:
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_ALL_RECEIVE_OK");
                                transferListener.onAllFileReceiveOK(stateMessage.sequence, stateMessage.from);
                                break;
                            // NIO_COMMAND_FILE_SEND_FAILED
                            case 69713:
                                // A failure reported by the sender is passed to the listener's
                                // notifyNext with the code 17, together with the session, peer and
                                // file.
                                TransferLogger.info("收到 －－－ NIO_COMMAND_FILE_SEND_FAILED");
                                transferListener.notifyNext(stateMessage.sequence, stateMessage.from, stateMessage.file, 17);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // TYPE_MESSAGE_TEXT
                    case 336: {
                        TextMessage m = (TextMessage) message;
                        TransferLogger.info("收到 －－－ TYPE_MESSAGE_TEXT - size: " + m.text.length());
                        TransferLogger.info("收到 －－－ TYPE_MESSAGE_TEXT - text: " + m.text);

                        if (null != transferListener) {
                            transferListener.onReceiveText(m.text);
                        }

                        break;
                    }
                    // TYPE_MESSAGE_FILE_THUMBNAIL
                    case 352: {
                        TransferLogger.info("收到 －－－ TYPE_MESSAGE_FILE_THUMBNAIL");
                        FileChunkMessage fileMessage = (FileChunkMessage) message;
                        if (null != transferListener) {
                            transferListener.onReceiveThumbnail(fileMessage.from, fileMessage.file, fileMessage.data);
                        }
                        break;
                    }
                    // TYPE_MESSAGE_FILE_LIST
                    case 368: {
                        TransferLogger.info("收到 －－－ TYPE_MESSAGE_FILE_LIST");
                        FileListMessage fileListMessage = (FileListMessage) message;

                        if (null != transferListener) {
                            transferListener.onReceiveFileList(fileListMessage.from, fileListMessage.files);
                        }
                        break;
                    }
                    // TYPE_MESSAGE_BYTE
                    case 528: {
                        BytesMessage byteMessage = (BytesMessage) message;
                        TransferLogger.info("收到 －－－ TYPE_MESSAGE_BYTE");
                        if (null != transferListener) {
                            transferListener.onReceiveBytes(byteMessage.data);
                        }
                        break;
                    }
                    // TYPE_REGISTER_OK
                    case 4129: {
                        // This is the reply to our own registration. The sender's size is mapped
                        // to this key in otherUserKeys, the sender becomes the connection's peer,
                        // and the device list goes to onRegisterOK.
                        DeviceListMessage deviceListMessage = (DeviceListMessage) message;
                        TransferLogger.info("收到 - TYPE_REGISTER_OK");
                        otherUserKeys.put(deviceListMessage.from.size, key);
                        selectionKeyInfo.peer = deviceListMessage.from;

                        if (null != transferListener) {
                            transferListener.onRegisterOK(deviceListMessage.from, deviceListMessage.devices);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException from a missing field or listener is logged and the message is
            // dropped. IOExceptions from closing or queuing propagate to readFromChannel.
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * 写入通道数据。
     *
     * @param key      与远程用户关联的 SelectionKey
     * @return         如果处理了消息，则返回 true
     * @throws IOException 处理错误时抛出
     */
    public boolean writeToChannel(SelectionKey key) throws IOException {
        try {
            // As in readFromChannel, only a null or invalid key returns false. The attachment and
            // channel are read from the key each call.
            if (null == key || key.isValid() == false) {
                return false;
            }
            FileTransfer selectionKeyInfo = (FileTransfer) key.attachment();
            SocketChannel client = (SocketChannel) key.channel();

            // Each call writes at most one queued message. A file chunk is sent only when the
            // queue is empty and readChunkSize is 258, so control messages go out before the next
            // chunk.
            if (hasPendingMessage(key)) {
                BaseMessage readyToSendMessage = pollPendingMessage(key);
                byte[] messageData = Serializer.serialize(readyToSendMessage);

                switch (readyToSendMessage.type) {
                    // 通道命令消息
                    case 304: {
                        // Channel commands get their own write path so that the command value can
                        // be acted on once the bytes are out, for example closing after
                        // QUIT_NORMAL_OK.
                        boolean sendError = true;
                        int data;
                        int writeCount = 0;
                        int retryCount = 10000;
                        // For a 100-byte serialized command, the buffer receives 'M' (2 bytes),
                        // the int 100 (4 bytes) and the 100 body bytes, and the loop stops when
                        // writeCount reaches 106. headerBuffer needs room for the whole frame, or
                        // put throws BufferOverflowException.
                        selectionKeyInfo.headerBuffer.clear();
                        TransferLogger.error("清空消息发送缓存, limit: " + selectionKeyInfo.headerBuffer.limit() + " - capacity" + selectionKeyInfo.headerBuffer.capacity() + " - position: " + selectionKeyInfo.headerBuffer.position());
                        TransferLogger.error("写入消息包数据长度： " + messageData.length);
                        // 写入消息协议头
                        selectionKeyInfo.headerBuffer.putChar('M');
                        selectionKeyInfo.headerBuffer.putInt(messageData.length);
                        TransferLogger.error("写入消息包数据, limit: " + selectionKeyInfo.headerBuffer.limit());

                        // 写入消息内容
                        selectionKeyInfo.headerBuffer.put(messageData);

                        selectionKeyInfo.headerBuffer.flip();
                        // 循环写出，直到6字节包头和消息内容全部写完或重试次数用尽
                        while (true)
                        {
                            if(writeCount != messageData.length + 6)
                            {
                                data = client.write(selectionKeyInfo.headerBuffer);
                                if(data > 0)
                                {
                                    selectionKeyInfo.bytesDone = System.currentTimeMillis();
                                    writeCount += data;
                                }
                                else if(data == 0)
                                {
                                    // A write of 0 means the socket's send buffer is full, so the
                                    // thread sleeps 50 ms and tries again. retryCount starts at
                                    // 10000 and allows a retry while it is at least 0, giving
                                    // 10001 retries (about 500 seconds) before onMessageSendFailed
                                    // is called and the read chunk state is reset.
                                    if(retryCount >= 0)
                                    {
                                        TransferLogger.info("尝试继续发送消息");
                                        --retryCount;
                                        try
                                        {
                                            Thread.sleep(50L);
                                        }
                                        catch(InterruptedException e)
                                        {
                                            TransferLogger.error(Log.getStackTraceString(e));
                                        }
                                    }
                                    else
                                    {
										selectionKeyInfo.resetReadChunk();
										transferListener.onMessageSendFailed(readyToSendMessage);
                                        TransferLogger.error("消息发送失败");
                                        sendError = true;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                sendError = false;
                                break;
                            }
                        }

                        // onMessageSendOK receives the message's timestamp only when every byte of
                        // the frame was written.
                        if(sendError == false)
                        {
                            transferListener.onMessageSendOK(readyToSendMessage.timestamp);
                        }

                        // The socket's output stream is flushed only when the whole frame has left
                        // the buffer.
                        if (selectionKeyInfo.headerBuffer.remaining() == 0) {
                            client.socket().getOutputStream().flush();
                        }

                        // The cast relies on type 304 being carried by ValueMessage, the same
                        // assumption processReceivedMessage makes when it receives one.
                        ValueMessage stateMessage = (ValueMessage) readyToSendMessage;
                        switch (stateMessage.value) {
                            // NIO_COMMAND_QUIT_NORMAL_OK
                            case 4176: {
                                // After the QUIT_NORMAL_OK reply is written, this side closes the
                                // connection. The listener hears onDisconnectByException from
                                // closeChannelSafely, followed by onDisconnectByRemote.
                                FileMeta fileMeta = selectionKeyInfo.peer;
                                boolean readyToSetOnline = !selectionKeyInfo.paused;
                                closeChannelSafely(key);
                                if (transferListener != null) {
                                    transferListener.onDisconnectByRemote(fileMeta, readyToSetOnline);
                                }
                                TransferLogger.info("回送退出消息 － NIO_COMMAND_QUIT_NORMAL_OK");
                                break;
                            }
                            // NIO_COMMAND_ALIVE
                            case 4112:
                                TransferLogger.error("MessageChannel － 发送心跳消息 － NIO_COMMAND_ALIVE - userid: " + stateMessage.to);
                                break;
                            // NIO_COMMAND_ALIVE_OK
                            case 4113:
                                TransferLogger.error("MessageChannel － 发送心跳回应消息 － NIO_COMMAND_ALIVE_OK - userid: " + stateMessage.to);
                                break;
                            default:
                                TransferLogger.info("发送Command请求信息 － TYPE_MESSAGE_COMMAND");
                                break;
                        }
                        break;
                    }
                    // The cases from here to 320 only log a label and then fall through into
                    // default, which frames and writes them in the same way as any other type.
                    // Only 288 adds a step of its own.
                    case 256:
                        if (readyToSendMessage.type == 256)
                            TransferLogger.info("发送通道类型消息 － TYPE_MESSAGE_OPTYPE");
                    case 288:
                        if (readyToSendMessage.type == 288) {
                            TransferLogger.info("发送注册消息 － TYPE_REGISTER_INFO");

                            // Sending our own registration also registers this key with the
                            // transfer manager for both directions, under the session offset held
                            // in the attachment.
                            transferManager.addReceiveKey(selectionKeyInfo.offset, key);
                            transferManager.addSendKey(selectionKeyInfo.offset, key);
                        }
                    case 4129:
                        if (readyToSendMessage.type == 4129)
                            TransferLogger.info("发送注册消息 － TYPE_REGISTER_OK");
                    case 336:
                        if (readyToSendMessage.type == 336)
                            TransferLogger.info("发送文本消息 － TYPE_MESSAGE_TEXT size: " + ((TextMessage) readyToSendMessage).text.length());
                    case 528:
                        if (readyToSendMessage.type == 528)
                            TransferLogger.info("发送字节消息 － TYPE_MESSAGE_BYTE");
                    case 368:
                        if (readyToSendMessage.type == 368)
                            TransferLogger.info("发送文件List信息 － TYPE_MESSAGE_FILE_LIST");
                    case 4355:
                        if (readyToSendMessage.type == 4355) {
                            TransferLogger.info("发送文件请求信息 － NIO_COMMAND_FILE_REQUEST");
                        }
                    case 320:
                        if (readyToSendMessage.type == 320)
                            TransferLogger.info("发送文件Command消息数据 － TYPE_MESSAGE_FILE_COMMAND");
                    default: {
                        // This uses the same 6-byte framing as the command path: a 50-byte body is
                        // written as a 56-byte frame, and writeCount must reach 56.
                        selectionKeyInfo.headerBuffer.clear();
                        TransferLogger.error("清空消息发送缓存, limit: " + selectionKeyInfo.headerBuffer.limit() + " - capacity" + selectionKeyInfo.headerBuffer.capacity() + " - position: " + selectionKeyInfo.headerBuffer.position());
                        TransferLogger.error("写入消息包数据长度： " + messageData.length);
                        // 写入消息协议头
                        selectionKeyInfo.headerBuffer.putChar('M');
                        selectionKeyInfo.headerBuffer.putInt(messageData.length);
                        TransferLogger.error("写入消息包数据, limit: " + selectionKeyInfo.headerBuffer.limit());

                        // 写入消息内容
                        selectionKeyInfo.headerBuffer.put(messageData);

                        selectionKeyInfo.headerBuffer.flip();
                        // 循环写出，直到6字节包头和消息内容全部写完或重试次数用尽
                        int data;
                        int writeCount = 0;
                        int retryCount = 10000;
                        boolean sendError = true;
                        while (true)
                        {
                            if(writeCount != messageData.length + 6)
                            {
                                data = client.write(selectionKeyInfo.headerBuffer);
                                if(data > 0)
                                {
                                    selectionKeyInfo.bytesDone = System.currentTimeMillis();
                                    writeCount += data;
                                }
                                else if(data == 0)
                                {
                                    // The same retry budget applies here: 10001 sleeps of 50 ms
                                    // before the message is reported failed and the loop exits.
                                    if(retryCount >= 0)
                                    {
                                        TransferLogger.info("尝试继续发送消息");
                                        --retryCount;
                                        try
                                        {
                                            Thread.sleep(50L);
                                        }
                                        catch(InterruptedException e)
                                        {
                                            TransferLogger.error(Log.getStackTraceString(e));
                                        }
                                    }
                                    else
                                    {
										selectionKeyInfo.resetReadChunk();
										transferListener.onMessageSendFailed(readyToSendMessage);
                                        TransferLogger.error("消息发送失败");
                                        sendError = true;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                sendError = false;
                                break;
                            }
                        }
                        if(sendError == false)
                        {
                            transferListener.onMessageSendOK(readyToSendMessage.timestamp);
                        }

                        if (selectionKeyInfo.headerBuffer.remaining() == 0) {
                            client.socket().getOutputStream().flush();
                        }
                        break;
                    }
                }
            } else if (selectionKeyInfo.readChunkSize == 258) {
                // With no queued message, a readChunkSize of 258 (logged as TRANSFER_SENDING)
                // means a file is being sent, so the transfer manager writes the next chunk.
                transferManager.sendFileChunk(key);
            }
            // The 4176 branch or the chunk sender may have closed the key, so a cancelled key is
            // left alone and counted as handled.
            if (key == null || !key.isValid()) {
                return true;
            }

            // The interest set is chosen by the same rules as in readFromChannel: OP_WRITE stays
            // on while messages are queued or a file send is in progress.
            boolean origin = keyGuard.isRunning();
            keyGuard.setRunning(false);
            this.selector.wakeup();

            // 根据连接的当前状态设置下次需要关注的事件
            if (hasPendingMessage(key)) {
                TransferLogger.debug("write haveNextMessage SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                // 需要发送消息，设置SelectionKey.OP_WRITE事件
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            } else if (selectionKeyInfo.readChunkSize == 258) {
                TransferLogger.debug("write TRANSFER_SENDING SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                // 继续发送
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            } else if (selectionKeyInfo.writeChunkSize == 259) {
                TransferLogger.debug("write-read messageReceiveState = TRANSFER_RECEIVEING SelectionKey.OP_READ");
                key.interestOps(SelectionKey.OP_READ);
            } else {
                TransferLogger.debug("write other SelectionKey.OP_READ");
                key.interestOps(SelectionKey.OP_READ);
            }
            
            keyGuard.setRunning(origin);
            
            
            return true;
        } catch (NullPointerException ex) {
            // As in readFromChannel, a swallowed NullPointerException returns true only when the
            // key is null or no longer valid.
            return key == null || !key.isValid();
        }
    }

    /**
     * 检查是否有待发送的消息。
     *
     * @param key 与远程用户关联的 SelectionKey
     * @return    如果有待发送的消息，则返回 true；否则返回 false
     */
    public boolean hasPendingMessage(SelectionKey key) {
        synchronized ("MESSAGE_LIST")
        {
            // An invalid key reports nothing pending even if its queue still holds messages,
            // because queues are not removed from pendingMessages here.
            if (null == key || key.isValid() == false) {
                return false;
            }
            if (pendingMessages.get(key) != null && pendingMessages.get(key).size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 获取并移除待发送的消息。
     *
     * @param key 与远程用户关联的 SelectionKey
     * @return    待发送的消息，如果没有则返回 null
     */
    public BaseMessage pollPendingMessage(SelectionKey key) {
        synchronized ("MESSAGE_LIST")
        {
            if (null == key || key.isValid() == false) {
                return null;
            }
            if (pendingMessages.get(key) != null && pendingMessages.get(key).size() > 0) {
                // poll takes the head of the list, so messages leave in the order sendMessageToKey
                // queued them.
                BaseMessage message = pendingMessages.get(key).poll();
                return message;
            } else {
                return null;
            }
        }
    }

    /**
     * 发送消息。
     *
     * @param message 要发送的消息
     * @return        如果消息成功添加到发送队列，则返回 true；否则返回 false
     */
    public boolean sendMessage(BaseMessage message) throws ClosedChannelException {
        synchronized ("MESSAGE_LIST") {
            // Routing is by message.to.size: registeredUserKeys first, then otherUserKeys. If
            // neither holds a valid key and exactly one other key exists, that key is used, so a
            // client with a single upstream connection hands every message to it. A return of true
            // means queued, not written.
            if (message == null || message.to == null) {
                return false;
            }

            SelectionKey messageKey = registeredUserKeys.get(message.to.size);
            if (null == messageKey || messageKey.isValid() == false) {
                // 目标用户未注册到本端时，尝试通过其他连接发送
                messageKey = otherUserKeys.get(message.to.size);
                if (null != messageKey && messageKey.isValid()) {
                    return sendMessageToKey(messageKey, message);
                }

                // This fallback applies only when otherUserKeys holds exactly one entry. With two
                // or more entries and no match, messageKey stays null or invalid and the method
                // returns false.
                if (otherUserKeys.size() == 1) {
                    messageKey = otherUserKeys.values().iterator().next();
                }

                TransferLogger.error("=========sendMessage server other======== " + message.to.size + " ");

                // target user lost
                if (null == messageKey || messageKey.isValid() == false) {
                    return false;
                }
            }

            return sendMessageToKey(messageKey, message);
        }
    }

    /**
     * 发送消息到指定的 SelectionKey。
     *
     * @param key     与远程用户关联的 SelectionKey
     * @param message 要发送的消息
     * @return        如果消息成功添加到发送队列，则返回 true；否则返回 false
     */
    public boolean sendMessageToKey(SelectionKey key, BaseMessage message) {
        synchronized ("MESSAGE_LIST") {
            if (null == key || key.isValid() == false) {
                return false;
            }
            // The message is appended to the tail of the key's list. The list is created on first
            // use, so a key with no queue yet gets a one-element list.
            LinkedList<BaseMessage> messages = pendingMessages.get(key);
            if (null == messages) {
                messages = new LinkedList<>();
                messages.offer(message);
                pendingMessages.put(key, messages);
            } else {
                messages.offer(message);
            }

            // Turning on OP_WRITE lets the key be reported writable so that writeToChannel can
            // drain the queue. The guard flag is saved and restored around the change, as in the
            // read and write paths.
            boolean origin = keyGuard.isRunning();
            keyGuard.setRunning(false);

            this.selector.wakeup();

            key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            TransferLogger.debug("sendMessage SelectionKey.OP_READ | SelectionKey.OP_WRITE");
            
            keyGuard.setRunning(origin);
            
            return true;
        }
    }

    /**
     * 添加接收文件列表。
     *
     * @param sessionID 会话ID
     * @param peer      对端设备信息
     * @param fileList  文件列表
     * @param fileListName 文件列表名称
     */
    public void addReceiveFileList(long sessionID, FileMeta peer, List<FileInfo> fileList, String fileListName) {
        if (peer != null) {
            // fileList must not be null, since its size is logged before anything else. A null
            // peer skips the whole method, including the listener call.
            TransferLogger.info("addReceiveFileList - 添加接收文件List，数量：" + fileList.size() + " - sessionID: " + sessionID);
            synchronized ("RECEIVE_FILE_LIST") {
                // An existing group for the session is reused and its files appended, so two calls
                // adding 3 and then 2 files leave 5. The id and name are overwritten with the
                // latest values, and the remove and put pair leaves one entry per session.
                FileGroup toreceiveFile = receiveFileLists.get(sessionID);
                if (null != toreceiveFile) {
                    receiveFileLists.remove(sessionID);
                } else {
                    toreceiveFile = new FileGroup();
                }
                toreceiveFile.id = peer.size;
                List<FileInfo> newList = fileList;
                toreceiveFile.files.addAll(newList);
                toreceiveFile.name = fileListName;
                receiveFileLists.put(sessionID, toreceiveFile);
                // The request counter is reset to 0 for every list added, including when files are
                // appended to an existing session.
                sendingFileCount = 0;
            }

            TransferLogger.info("添加需要传送的文件消息，一个文件一个消息！然后进入OP_WRITE状态");
            // The listener is called after the lock is released, so it can call
            // sendNextFileRequest, which takes the same lock.
            transferListener.onReceiveFileListAdded(sessionID, peer);
        }
    }

    /**
     * Queues a FILE_REQUEST (4355) for the first file still in state 16 and moves that file to 17.
     * The session must already have been added by addReceiveFileList; an unknown ID throws
     * NullPointerException at the first lookup.
     */
    public boolean sendNextFileRequest(long sessionID, FileMeta targetUserInfo) throws ClosedChannelException {
        synchronized ("RECEIVE_FILE_LIST") {
            List<FileInfo> fileInfos = receiveFileLists.get(sessionID).files;
            if (null == fileInfos || fileInfos.isEmpty()) {
                TransferLogger.error("文件传输全部完成，所有需要接收的文件都已经完成，关闭当前连接");
                return false;
            }
            int index = 0;
            FileInfo needSendFile = null;
            int readyCount = 0;
            boolean findIt = false;
            for (FileInfo fileInfo : fileInfos) {
                // readyCount counts files in state 16 or 19 and appears only in the log line.
                if (fileInfo.chunkSize == 16 || fileInfo.chunkSize == 19) {
                    // 统计状态为16或19的文件
                    readyCount++;
                }
            }

            TransferLogger.info("开始申请下一个文件, 总共需要传输: " + fileInfos.size() + "***" + readyCount + " - 当前已经传输：" + sendingFileCount + " - targetUserID: " + targetUserInfo);

            // Example: states [17, 16, 16] with the first 16 cancelled through the map become [17,
            // 19, 17], the third file is requested, and the next call finds no 16 left.
            for (; index < fileInfos.size(); index++) {
                needSendFile = fileInfos.get(index);
                // 已取消的文件标记为19
                if (needSendFile.offset != 0L && transferManager.getCancelledIds().get(needSendFile.offset) != null) {
                    needSendFile.chunkSize = 19;
                }
                if (needSendFile.chunkSize == 16) {
                    needSendFile.chunkSize = 17;
                    findIt = true;
                    break;
                }
            }

            // The method returns true once a file is chosen, whether or not sendMessage found a
            // route; the chosen file stays 17 in both cases.
            if (findIt) {
                sendingFileCount++;
                boolean result = sendMessage(MessageFactory.createFileCommand(sessionID, localDevice, targetUserInfo, 4355, needSendFile));
                if (result) {
                    TransferLogger.error("添加文件请求消息：" + needSendFile.path + " - ID: " + needSendFile.createdAt);
                } else {
                    TransferLogger.error("添加文件请求消息失败：" + needSendFile.path + " - ID: " + needSendFile.createdAt + " targetUserInfo=" + targetUserInfo);
                }
                return true;
            } else {
                // When no file is left in state 16, the session's list is emptied, so later calls
                // return false at the empty check without scanning.
                receiveFileLists.get(sessionID).files.clear();
                TransferLogger.error("文件传输全部完成，已经不需要发送文件.");
                return false;
            }
        }
    }

    public synchronized void closeChannelSafely(SelectionKey key) throws IOException {
        // This method locks the handler instance, a different monitor from the string-literal
        // locks. keyGuard.isKeyClosed makes a second call for the same key return at once.
        if (null == key || key.isValid() == false || keyGuard.isKeyClosed(key)) {
            return;
        }
        TransferLogger.error("Nio Message closeChannelSafely - 安全关闭SocketChannel. selectionKey=" + key);
        // 获取SelectionKey的附件，包含连接相关信息
        FileTransfer selectionKeyInfo = (FileTransfer) key.attachment();
        // The peer and !paused are captured and the chunk states reset before releaseResources
        // runs, so the listener call at the end still names the peer.
        selectionKeyInfo.resetReadChunk();
        selectionKeyInfo.resetWriteChunk();
        FileMeta fileMeta = selectionKeyInfo.peer;
        boolean readyToSetSelected = !selectionKeyInfo.paused;
        if (fileMeta != null) {
            // Only the registeredUserKeys entry for this peer is removed here. otherUserKeys and
            // the pending queue for the key are left as they are.
            registeredUserKeys.remove(fileMeta.size);
        }
        selectionKeyInfo.releaseResources();
        // 根据SelectionKey的通道类型选择合适的关闭策略
        if (key.channel() instanceof ServerSocketChannel) {
            // A listening channel has its ServerSocket closed and then the channel itself.
            TransferLogger.debug("Nio Message closeChannelSafely ServerSocketChannel");
            ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
            ssc.socket().close();
            ssc.close();
        } else if (key.channel() instanceof SocketChannel) {
            TransferLogger.debug("Nio Message closeChannelSafely SocketChannel");
            SocketChannel sc = (SocketChannel) key.channel();
            // The output stream is flushed and the socket closed only while connected. The channel
            // is closed in every case.
            if (sc.socket().isConnected()) {
                sc.socket().getOutputStream().flush();
                sc.socket().close();
            }
            sc.close();
        }

        // 取消SelectionKey，并交给keyGuard记录
        key.cancel();
        // Cancelling removes the key from the selector's interest, and marking it in keyGuard is
        // what later calls check to skip a second close.
        keyGuard.markKeyClosed(key);

        if (transferListener != null) {
            transferListener.onDisconnectByException(fileMeta, readyToSetSelected);
        }
    }

    /**
     * Searches one session's files for the first createdAt equal to fileID and returns null if the
     * session or file is unknown. Java monitors are reentrant, so callers already holding the
     * lock, such as cancelReceiveOneFile, do not block here.
     */
    public FileInfo findReceiveFile(long sessionID, long fileID) {
        FileInfo fileInfo = null;
        synchronized ("RECEIVE_FILE_LIST") {
            if (receiveFileLists.get(sessionID) != null) {
                List<FileInfo> fileInfos = receiveFileLists.get(sessionID).files;
                if (null != fileInfos) {
                    for (FileInfo aFileInfo : fileInfos) {
                        if (aFileInfo.createdAt == fileID) {
                            fileInfo = aFileInfo;
                            break;
                        }
                    }
                }
            }
        }
        return fileInfo;
    }

    /**
     * Scans every session owned by userID for a file with createdAt equal to fileID and returns 0
     * if none matches. HashMap iteration order is unspecified, so when several sessions hold the
     * same ID, which match wins is not fixed.
     */
    public long findSessionOfFile(long userID, long fileID) {
        long sessioID = 0;
        boolean findIt = false;
        synchronized ("RECEIVE_FILE_LIST") {
            for (Long sessionid : receiveFileLists.keySet()) {
                if (findIt == false) {
                    FileGroup fileList = receiveFileLists.get(sessionid);
                    if (null != fileList && fileList.id == userID) {
                        List<FileInfo> fileInfos = fileList.files;
                        if (null != fileInfos) {
                            for (FileInfo aFileInfo : fileInfos) {
                                if (aFileInfo.createdAt == fileID) {
                                    sessioID = sessionid;
                                    findIt = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return sessioID;
    }

    /**
     * Has no body, so calling it changes no state; the same holds for onPeerRemoved.
     */
    public void onPeerAdded(FileMeta fileMeta) throws ClosedChannelException {

    }

    public void onPeerRemoved(FileMeta fileMeta) throws ClosedChannelException {

    }

    /**
     * Queues NIO_COMMAND_QUIT_NORMAL (4160) to the attachment's peer and leaves the channel open.
     * The remote side, in its 4160 case, notifies its listener and closes its end, and this side
     * then sees the stream close.
     */
    public void sendQuitCommand(SelectionKey key) throws ClosedChannelException {
        if (key == null || key.isValid() == false) {
            return;
        }
        FileTransfer selectionKeyInfo = (FileTransfer) key.attachment();
        if (selectionKeyInfo != null) {
            sendMessageToKey(key, MessageFactory.createCommand(localDevice, selectionKeyInfo.peer, 4160));
            TransferLogger.info("发送消息 －－－ NIO_COMMAND_QUIT_NORMAL");
        }
    }

    /**
     * Marks the matching file 19 whatever its current state, including a file already requested
     * (17). It returns false when findReceiveFile finds no match.
     */
    public boolean cancelReceiveOneFile(long sessionID, long userID, long fileID) {
        synchronized ("RECEIVE_FILE_LIST") {
            FileInfo foundFile = findReceiveFile(sessionID, fileID);
            if (foundFile != null) {
                TransferLogger.error(" -- cancelReceiveOneFile -- find file in receive list. sessionID: " + sessionID + " - fileID" + fileID);
                foundFile.chunkSize = 19; // 标记为已取消
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the session first. When findSessionOfFile returns 0, the search then runs in session
     * 0, which matches only if such a session exists.
     */
    public boolean cancelReceiveFile(long userID, long fileID) {
        synchronized ("RECEIVE_FILE_LIST") {
            long sessionID = findSessionOfFile(userID, fileID);
            return cancelReceiveOneFile(sessionID, userID, fileID);
        }
    }

    /**
     * Only files still waiting in state 16 become 19. Files already requested (17) keep their
     * state, so a transfer in progress is not touched here.
     */
    public void cancelPendingFiles(long sessionID) {
        synchronized ("RECEIVE_FILE_LIST") {
            if (receiveFileLists.get(sessionID) != null) {
                List<FileInfo> receiveFiles = receiveFileLists.get(sessionID).files;
                if (null != receiveFiles) {
                    for (FileInfo finfo : receiveFiles) {
                        if (finfo.chunkSize == 16) {
                            finfo.chunkSize = 19;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the waiting files of every session whose group id equals fileMeta.size, so one peer
     * with several sessions has all of them marked. fileMeta must not be null.
     */
    public void cancelSessionFiles(FileMeta fileMeta) {
        synchronized ("RECEIVE_FILE_LIST") {
            long sessionID = 0;
            for (Long id : receiveFileLists.keySet()) {
                if (receiveFileLists.get(id).id == fileMeta.size) {
                    sessionID = id;
                    cancelPendingFiles(sessionID);
                }
            }
        }
    }

    /**
     * Looks in registeredUserKeys, then otherUserKeys, and returns the session offset stored in
     * that key's attachment, or 0 when the peer has no key. No lock is taken on either map.
     */
    public long getSessionId(FileMeta fileMeta) {
        SelectionKey key = registeredUserKeys.get(fileMeta.size);
        if (key == null) {
            key = otherUserKeys.get(fileMeta.size);
        }

        if (key != null) {
            FileTransfer selectionKeyInfo = (FileTransfer) key.attachment();
            return selectionKeyInfo.offset;
        }

        return 0L;
    }

    /**
     * After this call, getTransferManager returns null, and any path in this class that reaches
     * transferManager has no manager to call.
     */
    public void detachKeyRegistry() {
        transferManager = null;
    }

    public FileTransferManager getTransferManager() {
        return transferManager;
    }
}
