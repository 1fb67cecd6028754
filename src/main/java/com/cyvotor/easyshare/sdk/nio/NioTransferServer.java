/*
 * Runs a server-side selector loop. startServer binds a non-blocking ServerSocketChannel and
 * registers it for OP_ACCEPT. acceptConnection registers each new socket for OP_READ with a paused
 * FileTransfer attached, and reads and writes go to a MessageChannelHandler created in server
 * mode. The running flag keeps the loop out of select while another thread registers a channel.
 * stop drives stopState through the same sequence as the client: a quit command on every key, then
 * a wait until no keys remain or 250 ms pass, then shutdown closes all channels and posts to the
 * handler.
 */
package com.cyvotor.easyshare.sdk.nio;

import android.os.Handler;
import android.util.Log;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.callback.TransferListener;
import com.cyvotor.easyshare.sdk.nio.model.FileTransfer;
import com.cyvotor.easyshare.util.StoragePaths;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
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

public class NioTransferServer implements SelectionHandler, Runnable {
    private FileMeta config;
    private TransferListener callback;
    private Selector selector;
    /**
     * Number of consecutive ports startServer tries; fixed at 1 here, so only the requested port
     * is tried.
     */
    private int portAttempts;
    private boolean stopped;
    /**
     * 0 running, 1 stop requested, 2 waiting for channels to close, 3 shut down; run acts only on
     * 1 and 2.
     */
    private int stopState;

    /**
     * When false, run skips select and only checks stopState; startServer and acceptConnection
     * clear it around register.
     */
    private boolean running;
    /**
     * select timeout in milliseconds: 10000, or 100 after stop.
     */
    private int selectTimeout;
    private ServerSocketChannel serverChannel;
    private MessageChannelHandler connectionManager;
    /**
     * Keys that closeKey has already closed; checked so that each key is closed once.
     */
    private List<SelectionKey> closedKeys;
    private Handler handler;

    public NioTransferServer(FileMeta config, TransferListener callback) throws IOException {
        this.portAttempts = 1;
        this.stopped = false;
        this.stopState = 0;

        this.running = true;
        this.selectTimeout = 10000;


        this.config = config;
        this.selector = Selector.open();
        this.callback = callback;
        // true selects server mode; the client passes false.
        this.connectionManager = new MessageChannelHandler(this.selector, config, true, callback, this);

        this.closedKeys = new ArrayList<>();
    }

    @Override
    public void run() {
    	TransferLogger.info("NioTransferServer Run");

        long stopRequestedAt = 0L;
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

                            // The selector does not clear selected keys itself, so each handled
                            // key is removed here to avoid handling it again on the next pass.
                            it.remove();
                        }

                    }

                } catch (IOException ioex) {
                    TransferLogger.error(Log.getStackTraceString(ioex));
                }

            }

            // Example: stop lowers the timeout to 100 ms. Case 1 sends quit on every key,
            // including the listening channel's, and records the time. Case 2 shuts down when the
            // key set is empty or 250 ms later.
            switch (this.stopState) {
                case 1:
                    stopRequestedAt = System.currentTimeMillis();
                    this.selector.wakeup();

                    Set<SelectionKey> keys = this.selector.keys();
                    for (SelectionKey key : keys) {
                        try {
                            this.connectionManager.sendQuitCommand(key);
                        } catch (ClosedChannelException cce) {
                            TransferLogger.error(Log.getStackTraceString(cce));
                        }
                    }

                    TransferLogger.info("通知所有channel，准备退出，并开始等待退出应答");

                    this.stopState = 2;
                    break;
                case 2:
                    // Cancelled keys leave the key set only after the next select, so this reaches
                    // zero once every channel is closed and a select has run.
                    if (this.selector.keys().size() <= 0) {
                        TransferLogger.info("所有channel已经关闭，退出TransferServer");

                        shutdown();

                        return;
                    }

                    // Both values come from currentTimeMillis, so the grace period is 250
                    // milliseconds.
                    if (System.currentTimeMillis() - stopRequestedAt < 250L)
                        break;
                    TransferLogger.info("通知客户端退出，已经过" + 250L + "秒，退出TransferServer！");

                    shutdown();

                    return;
            }
        }
    }

    private void shutdown() {
        this.stopState = 3;
        try {
            this.selector.wakeup();
            // cancel does not change the key set until the next select, so closing keys while
            // iterating it does not disturb the loop.
            Set<SelectionKey> keys = this.selector.keys();
            if (keys.size() > 0) {
                for (SelectionKey selectionKey : keys) {
                    closeKey(selectionKey);
                }
            }
            this.connectionManager.detachKeyRegistry();
            // getConnectionManager returns null from here on.
            this.connectionManager = null;
            TransferLogger.info("关闭所有TransferServer中的连接");

            this.selector.close();

            TransferLogger.info("退出TransferServer.");
        } catch (IOException ioex) {
            TransferLogger.error(Log.getStackTraceString(ioex));
        }

        // Posts code 16 even if closing raised an IOException; handler is whatever stop stored.
        this.handler.sendEmptyMessage(16);
        this.stopped = true;
    }

    /**
     * Skips null, invalid or already-recorded keys. Otherwise it releases the FileTransfer, closes
     * the listening or connected channel, cancels the key and records it; errors are logged, not
     * thrown.
     */
    private void closeKey(SelectionKey selectionKey) {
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

            TransferLogger.error("closeChannelSafely - 安全关闭SocketChannel. selectionKey=" + selectionKey);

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
                // Flushes and closes the socket only when it is connected; the channel is closed
                // either way.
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
     * Returns the port actually bound, or 0 after closing the channel when every attempt fails.
     * Example: port 8000 with portAttempts 1 tries only 8000 and returns 8000 on success.
     */
    public int startServer(int port) throws IOException {
        this.serverChannel = ServerSocketChannel.open();
        TransferLogger.info("startNioServer --- 开始启动服务，获取 serverSocketChannel");
        this.serverChannel.configureBlocking(false);
        // Address reuse lets the port be bound again while earlier connections on it are still in
        // TIME_WAIT.
        this.serverChannel.socket().setReuseAddress(true);

        ServerSocket ss = this.serverChannel.socket();
        int bindePort = port;

        TransferLogger.error("getReceiveBufferSize: " + ss.getReceiveBufferSize());


        // Applied before bind, so connections accepted later start from this receive buffer size.
        if (ss.getReceiveBufferSize() < 65536) {
            ss.setReceiveBufferSize(65536);
        }


        TransferLogger.error("Set getReceiveBufferSize: " + ss.getReceiveBufferSize());

        TransferLogger.info("startNioServer --- 开始绑定端口： " + bindePort);
        boolean bounded = false;
        // Stops at the first port that binds; each failure is logged, and the next port, port + i,
        // is tried.
        for (int i = 0; (!bounded) && (i < this.portAttempts); i++) {
            try {
                ss.bind(new InetSocketAddress(port + i));
                bounded = true;
                bindePort = port + i;
            } catch (IOException ex) {
                TransferLogger.error(Log.getStackTraceString(ex));
            }

        }

        if (!bounded) {
            TransferLogger.info("startNioServer --- 绑定端口失败，关闭连接");
            this.serverChannel.close();
            return 0;
        }

        TransferLogger.info("startNioServer --- 绑定端口OK： " + bindePort);

        // Registration can wait while the loop thread is blocked in select, so the loop is paused
        // and the selector woken before register, and the flag is restored afterwards.
        boolean oldIsRuning = this.running;
        this.running = false;

        TransferLogger.info("startNioServer --- 注册serverSocketChannel，并开始监听");

        this.selector.wakeup();
        this.serverChannel.register(this.selector, SelectionKey.OP_ACCEPT);

        this.running = oldIsRuning;

        return bindePort;
    }

    private void handleKey(SelectionKey key)
            throws IOException {
        try {
            if ((key == null) || (!key.isValid())) {
                return;
            }
            // These are separate ifs because a key may report several ready operations in one
            // pass.
            if (key.isAcceptable()) {
                acceptConnection(key);
            }
            if (key.isReadable()) {
                this.connectionManager.readFromChannel(key);
            }
            // Rechecked because reading may have closed the channel or cancelled the key.
            if ((key.isValid()) && (key.isWritable()))
                this.connectionManager.writeToChannel(key);
        } catch (CancelledKeyException cke) {
            TransferLogger.error(Log.getStackTraceString(cke));
        }
    }

    /**
     * Runs on the loop thread for each OP_ACCEPT event and accepts at most one connection per
     * call.
     */
    private void acceptConnection(SelectionKey key) throws IOException {
        TransferLogger.info("有新的连接请求");

        ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel();
        // accept() on a non-blocking channel can return null when no connection is pending, in
        // which case there is nothing to set up.
        SocketChannel remoteChannel = serverSocketChannel.accept();
        if (remoteChannel == null) {
            return;
        }

        remoteChannel.configureBlocking(false);

        // Same pause and wakeup around register as in startServer.
        boolean oldIsRuning = this.running;
        this.running = false;

        this.selector.wakeup();

        // The server waits for the client handshake before writing.
        SelectionKey clientKey = remoteChannel.register(this.selector, SelectionKey.OP_READ);

        TransferLogger.error("Server getSendBufferSize: " + remoteChannel.socket().getSendBufferSize());
        TransferLogger.error("Server getReceiveBufferSize: " + remoteChannel.socket().getReceiveBufferSize());

        // Each buffer is raised to at least 64 KiB, and larger values are kept.
        if (remoteChannel.socket().getSendBufferSize() < 65536) {
            remoteChannel.socket().setSendBufferSize(65536);
        }
        if (remoteChannel.socket().getReceiveBufferSize() < 65536) {
            remoteChannel.socket().setReceiveBufferSize(65536);
        }

        TransferLogger.error("set getSendBufferSize: " + remoteChannel.socket().getSendBufferSize());
        TransferLogger.error("set getReceiveBufferSize: " + remoteChannel.socket().getReceiveBufferSize());

        FileTransfer fileTransfer = new FileTransfer();
        fileTransfer.allocateBuffers();
        // Starts paused, unlike the client's transfer, which starts unpaused.
        fileTransfer.paused = true;

        String filePath = StoragePaths.getCacheDir().getPath();
        // Adds a trailing slash if missing: /data/cache becomes /data/cache/.
        String lastStr = filePath.substring(filePath.length() - 1, filePath.length());
        if (!lastStr.equals("/")) {
            filePath = filePath + "/";
        }

        fileTransfer.taskId = filePath;

        fileTransfer.headerBuffer.clear();

        clientKey.attach(fileTransfer);

        this.running = oldIsRuning;
    }

    /**
     * Callable from another thread; the wakeup and the 100 ms timeout let the loop reach the stop
     * states after one short select.
     */
    public void stop(Handler handler) {
        TransferLogger.error("准备停止TransferSocketServer.");

        this.selectTimeout = 100;
        this.selector.wakeup();
        this.stopState = 1;
        this.handler = handler;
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
     * Returns null once shutdown has run.
     */
    public MessageChannelHandler getConnectionManager() {
        return this.connectionManager;
    }
}
