/*
 * Runs a client-side selector loop. connect opens a non-blocking socket to a peer, attaches a
 * FileTransfer holding the cache path and a timestamp, and registers the socket for OP_CONNECT.
 * run dispatches ready keys: finishConnect switches a key to OP_WRITE and queues a handshake,
 * while reads and writes go to MessageChannelHandler. The running flag keeps the loop out of
 * select while another thread registers a channel. stop moves stopState from 0 to 1; the loop then
 * sends a quit command on every key and waits in state 2 until no keys remain or 250 ms pass, and
 * shutdown closes everything and notifies the handler.
 */
package com.cyvotor.easyshare.sdk.nio;

import android.os.Handler;
import android.util.Log;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.factory.MessageFactory;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.callback.TransferListener;
import com.cyvotor.easyshare.sdk.nio.message.AckMessage;
import com.cyvotor.easyshare.sdk.nio.model.FileTransfer;
import com.cyvotor.easyshare.util.StoragePaths;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NioTransferClient implements SelectionHandler, Runnable {
    private FileMeta config;
    private TransferListener callback;
    private Selector selector;
    /**
     * When false, run skips select and only checks stopState; connect uses this to keep the loop
     * out of select while it registers.
     */
    private volatile boolean running;
    private MessageChannelHandler connectionManager;
    private volatile Handler handler;
    /**
     * Set at the end of shutdown; once true the loop no longer selects.
     */
    private boolean stopped;
    /**
     * Keys that closeChannelSafely has already closed, so a second close of the same key is
     * skipped.
     */
    private List<SelectionKey> closedKeys;
    /**
     * Milliseconds run waits in select on each pass: 10000 normally, lowered to 100 by stop so
     * stopState is checked quickly.
     */
    private volatile int selectTimeout;
    /**
     * 0 running, 1 stop requested, 2 waiting for channels to close, 3 shut down; run's switch acts
     * only on 1 and 2.
     */
    private volatile int stopState;

    public NioTransferClient(FileMeta config, TransferListener callback) throws IOException {
        this.selectTimeout = 10000;
        this.stopState = 0;

        this.config = config;
        this.running = true;
        this.selector = Selector.open();
        this.callback = callback;
        // false here, where the server passes true; the handler shares this selector and receives
        // this object as its SelectionHandler.
        this.connectionManager = new MessageChannelHandler(this.selector, config, false, callback, this);

        this.closedKeys = new ArrayList<>();
    }

    public void connect(FileMeta peerInfo) throws IOException {
        // Returns silently once shutdown has closed the selector, so connect after a completed
        // stop does nothing.
        if ((this.selector == null) || (!this.selector.isOpen())) {
            return;
        }
        SocketChannel socketChannel = SocketChannel.open();
        socketChannel.configureBlocking(false);

        // Channel registration can wait while another thread is blocked in select on the same
        // selector, so the loop is paused and the selector woken before register; the old flag is
        // restored afterwards.
        boolean oldIsRuning = this.running;
        this.running = false;
        this.selector.wakeup();
        // finishConnect switches the key to OP_WRITE once the socket is connected.
        SelectionKey selectionKey = socketChannel.register(this.selector, SelectionKey.OP_CONNECT);

        FileTransfer fileTransfer = new FileTransfer();
        fileTransfer.allocateBuffers();
        fileTransfer.peer = peerInfo;
        fileTransfer.paused = false;
        // Timestamp taken at connect time; finishConnect copies it into the handshake's sequence
        // field.
        fileTransfer.offset = System.currentTimeMillis();


        String filePath = StoragePaths.getCacheDir().getPath();
        // Ensures a trailing slash: /data/cache becomes /data/cache/, while /data/cache/ is left
        // as is.
        String lastStr = filePath.substring(filePath.length() - 1, filePath.length());
        if (!lastStr.equals("/")) {
            filePath = filePath + "/";
        }


        fileTransfer.taskId = filePath;

        fileTransfer.headerBuffer.clear();

        // finishConnect and closeChannelSafely later cast this attachment back to FileTransfer.
        selectionKey.attach(fileTransfer);

        TransferLogger.error("getSendBufferSize: " + socketChannel.socket().getSendBufferSize());
        TransferLogger.error("getReceiveBufferSize: " + socketChannel.socket().getReceiveBufferSize());


        // SO_TIMEOUT only affects blocking reads through the socket's streams, not the channel
        // reads done by the selector loop.
        socketChannel.socket().setSoTimeout(60000);


        // Each buffer is raised to at least 64 KiB, and larger defaults are kept; both are set
        // before connect is called.
        if (socketChannel.socket().getSendBufferSize() < 65536) {
            socketChannel.socket().setSendBufferSize(65536);
        }
        if (socketChannel.socket().getReceiveBufferSize() < 65536) {
            socketChannel.socket().setReceiveBufferSize(65536);
        }


        TransferLogger.error("set getSendBufferSize: " + socketChannel.socket().getSendBufferSize());
        TransferLogger.error("set getReceiveBufferSize: " + socketChannel.socket().getReceiveBufferSize());


        this.running = oldIsRuning;

        TransferLogger.info("Connect to : " + peerInfo.checksum + " : " + peerInfo.state);

        // A non-blocking connect may return before the connection completes, and run then sees
        // OP_CONNECT and calls finishConnect; the host comes from peerInfo.checksum and the port
        // from peerInfo.state.
        socketChannel.connect(new InetSocketAddress(peerInfo.checksum, peerInfo.state));
    }

    @Override
    public void run() {
    	TransferLogger.info("NioTransferClient Run");

        long stopRequestedAt = 0L;
        // Loops until a stop completes; while running is false or stopped is true, each pass only
        // evaluates stopState, without blocking.
        while (true) {
            if ((!this.stopped) && (this.running)) {
                try {
                    // select returns 0 on timeout or wakeup, and no keys are handled on that pass.
                    if ((this.selector != null) && (this.selector.isOpen()) && (this.selector.select(this.selectTimeout) > 0)) {
                        Set<SelectionKey> keys = this.selector.selectedKeys();

                        Iterator<SelectionKey> it = keys.iterator();

                        while (it.hasNext()) {
                            SelectionKey key = it.next();

                            handleKey(key);

                            // The selector never clears the selected-key set itself, so a key left
                            // there would be handled again on the next pass.
                            it.remove();
                        }

                    }

                } catch (IOException ioex) {
                    // An IOException from a handler ends this pass; keys not yet reached stay in
                    // the selected set.
                    TransferLogger.error(Log.getStackTraceString(ioex));
                }

            }

            // Example: stop at time T lowers the timeout to 100 ms. The next pass enters case 1,
            // sends quit on each key and records T1. Later passes in case 2 exit once the key set
            // is empty, or when 250 ms have passed since T1.
            switch (this.stopState) {
                case 1:
                    stopRequestedAt = System.currentTimeMillis();
                    this.selector.wakeup();

                    Set<SelectionKey> keys = this.selector.keys();

                    for (SelectionKey selectionKey : keys) {
                        try {
                            TransferLogger.info("通知服务端，notifyRemoteToQuit");
                            // A ClosedChannelException on one key is logged, and the remaining
                            // keys still get their quit command.
                            this.connectionManager.sendQuitCommand(selectionKey);
                        } catch (ClosedChannelException cce) {
                            TransferLogger.error(Log.getStackTraceString(cce));
                        }
                    }

                    TransferLogger.info("通知服务端，准备退出");

                    this.stopState = 2;
                    break;
                case 2:
                    // Cancelled keys leave the selector's key set only after a later select has
                    // run, so this reaches zero once every channel is closed and deregistered.
                    if (this.selector.keys().size() <= 0) {
                        TransferLogger.info("所有channel已经关闭，退出TransferClient");

                        shutdown();

                        return;
                    }

                    // Both values come from currentTimeMillis, so the grace period is 250
                    // milliseconds.
                    if (System.currentTimeMillis() - stopRequestedAt < 250L)
                        break;
                    TransferLogger.info("通知服务端，已经过" + 250L + "秒，退出TransferClient！");

                    shutdown();

                    return;
            }
        }
    }

    private void shutdown() {
        // Value 3 matches no case in run's switch.
        this.stopState = 3;
        try {
            this.selector.wakeup();
            Set<SelectionKey> keys = this.selector.keys();
            if (keys.size() > 0) {
                Iterator<SelectionKey> iter = keys.iterator();
                while (iter.hasNext()) {
                    SelectionKey key = iter.next();

                    // cancel does not change the key set until the next select, so closing keys
                    // while iterating it does not disturb the iterator.
                    closeChannelSafely(key);
                }

            }

            // connectionManager is cleared after this, so getConnectionManager returns null once
            // shutdown has run.
            this.connectionManager.detachKeyRegistry();
            this.connectionManager = null;
            TransferLogger.info("关闭所有TransferClient中的连接");

            this.selector.close();

            TransferLogger.info("退出TransferClient.");
        } catch (IOException ioex) {
            TransferLogger.error(Log.getStackTraceString(ioex));
        }

        // Posts code 16 even when closing raised an IOException; handler is the one stored by
        // stop.
        this.handler.sendEmptyMessage(16);
        this.stopped = true;
    }

    private void handleKey(SelectionKey key)
            throws IOException {
        try {
            if ((key == null) || (!key.isValid())) {
                return;
            }
            // A key can be connectable, readable and writable in the same pass, so these are
            // independent ifs rather than else-ifs.
            if (key.isConnectable()) {
                finishConnect(key);
            }

            if (key.isReadable()) {
                this.connectionManager.readFromChannel(key);
            }

            // isValid is rechecked because the read may have closed the channel or cancelled the
            // key.
            if ((key.isValid()) && (key.isWritable()))
                this.connectionManager.writeToChannel(key);
        } catch (CancelledKeyException cke) {
            // A key cancelled mid-dispatch is logged and skipped rather than ending the loop.
            TransferLogger.error(Log.getStackTraceString(cke));
        }
    }

    /**
     * Returns false for a null or invalid key or a failed connect, and true otherwise, including
     * while the connect is still in progress.
     */
    private boolean finishConnect(SelectionKey key) {
        try {
            if ((key == null) || (!key.isValid())) {
                return false;
            }

            FileTransfer fileTransfer = (FileTransfer) key.attachment();
            // Records in bytesDone the time the socket became connectable.
            fileTransfer.bytesDone = System.currentTimeMillis();

            SocketChannel socketChannel = (SocketChannel) key.channel();

            if ((socketChannel != null) && (socketChannel.isConnectionPending())) {
                try {
                    // finishConnect returns false while the TCP handshake is still underway; the
                    // key then stays on OP_CONNECT and is retried on a later pass.
                    if (socketChannel.finishConnect()) {
                        TransferLogger.info("完成连接！");

                        // Writing is enabled so the queued handshake gets flushed.
                        key.interestOps(SelectionKey.OP_WRITE);

                        TransferLogger.info("普通消息连接建立成功，进入OP_WRITE状态");

                        if (this.callback != null) {
                            this.callback.onConnectServerOK();
                        }

                        // The handshake is built from this side's config and stamped with the
                        // timestamp from connect, then queued on the key for writeToChannel to
                        // send.
                        AckMessage cMessage = MessageFactory.createHandshake(this.config, null);

                        cMessage.sequence = fileTransfer.offset;

                        this.connectionManager.sendMessageToKey(key, cMessage);
                        TransferLogger.info("发送消息 －－－ TYPE_REGISTER_INFO");
                    }
                } catch (IOException ioex) {
                    TransferLogger.error(Log.getStackTraceString(ioex));
                    TransferLogger.info("连接创建异常，将关闭！");
                    if (this.callback != null) {
                        // The channel is not closed here; the listener receives the peer that
                        // connect stored in the attachment.
                        this.callback.connectServerFailed(fileTransfer.peer);
                    }
                    return false;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a missing attachment, returns true if the
            // key has since become invalid and false otherwise.
            if ((key == null) || (!key.isValid())) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Releases the attachment's resources, closes the channel, cancels the key and records it in
     * closedKeys. Null, invalid or already-recorded keys are left alone, and errors are logged
     * rather than thrown.
     */
    private void closeChannelSafely(SelectionKey selectionKey) {
        try {
            if (selectionKey == null) {
                return;
            }

            if (!selectionKey.isValid()) {
                return;
            }

            if (isKeyClosed(selectionKey)) {
                return;
            }

            TransferLogger.error("closeChannelSafely - 安全关闭SocketChannel.");

            FileTransfer fileTransfer = (FileTransfer) selectionKey.attachment();
            if (fileTransfer != null) {
                fileTransfer.releaseResources();
            }

            if ((selectionKey.channel() instanceof ServerSocketChannel)) {
                TransferLogger.debug("closeChannelSafely ServerSocketChannel");

                ServerSocketChannel ssc = (ServerSocketChannel) selectionKey.channel();
                ssc.socket().close();
                ssc.close();
            } else if ((selectionKey.channel() instanceof SocketChannel)) {
                TransferLogger.debug("closeChannelSafely SocketChannel");

                SocketChannel sc = (SocketChannel) selectionKey.channel();
                // The stream is flushed and the socket closed only for a connected socket;
                // sc.close() runs in both cases.
                if (sc.socket().isConnected()) {
                    sc.socket().getOutputStream().flush();
                    sc.socket().close();
                }
                sc.close();
            }

            selectionKey.cancel();

            markKeyClosed(selectionKey);
        } catch (IOException ioex) {
            TransferLogger.error(Log.getStackTraceString(ioex));
        } catch (NullPointerException npe) {
            TransferLogger.error(Log.getStackTraceString(npe));
        }
    }

    /**
     * May be called from another thread; the loop picks up stopState on its next pass, which the
     * wakeup and the 100 ms timeout make prompt.
     */
    public void stop(Handler handler) {
        TransferLogger.error("准备停止TransferClient.");
        this.selectTimeout = 100;
        this.selector.wakeup();
        // The handler is assigned before stopState, so it is set before the loop can reach shutdown.
        this.handler = handler;
        this.stopState = 1;
    }

    @Override
    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void markKeyClosed(SelectionKey key) {
        // closeChannelSafely checks isKeyClosed before adding, so a key is normally recorded once.
        this.closedKeys.add(key);
    }

    @Override
    public boolean isKeyClosed(SelectionKey key) {
        if (this.closedKeys.contains(key)) {
        	TransferLogger.debug("selectionKey is closed");
            return true;
        }
        return false;
    }

    /**
     * Returns null after shutdown.
     */
    public MessageChannelHandler getConnectionManager() {
        return this.connectionManager;
    }
}
