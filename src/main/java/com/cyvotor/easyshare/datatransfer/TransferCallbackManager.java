/*
 * Receives the hotspot link's callbacks through a single shared instance and routes them to
 * ReceiveDataCenter and the registered TransferListener objects. Packets with code 101 (manifest),
 * 100 and 104 are handed to ReceiveDataCenter, as are file start, finish and progress events.
 * Errors, aborts, disconnects and bulk cancels change FileEntry flags and notify the listeners. It
 * also starts the hotspot server, relays connect and disconnect to an optional wifiListener, and
 * adds each finished session's elapsed time to ReceiveDataCenter.transferStatus.
 */
package com.cyvotor.easyshare.datatransfer;

import android.content.Context;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.datatransfer.listener.TransferListener;
import com.cyvotor.easyshare.datatransfer.data.Packet;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.StoragePaths;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApClientListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApStateListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.FileListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ReceiveListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;

import java.util.Vector;

public class TransferCallbackManager implements ApClientListener, FileListener, ReceiveListener {

    ApCallback wifiApController;
    /**
     * The whole list is handed to ReceiveDataCenter on each addListener call.
     */
    Vector<TransferListener> transferListeners = new Vector<>();
    /**
     * A single optional delegate for connect and disconnect, replaced by setWifiListener and
     * cleared by clearWifiListener.
     */
    ApClientListener wifiListener;


    private volatile static TransferCallbackManager instance = null;

    /**
     * Double-checked locking on the volatile instance field; the constructor also registers this
     * object as a listener.
     */
    public static TransferCallbackManager getInstance() {
        if (instance == null) {
            // 如果instance为null，线程就在下面等待，单下面的代码是用类
            // 锁上锁的，所以同一时间只有一个线程可以进入操作代码块，判断
            // instance是否为null
            synchronized (ReceiveDataCenter.class) {
                if (instance == null) {
                    instance = new TransferCallbackManager();
                }
            }
        }

        return instance;
    }

    private TransferCallbackManager() {
        registerCallbacks();
    }

    /**
     * Reuses an existing controller, and otherwise gets one for the application context before
     * adding this object as a receive, file and client listener.
     */
    public void registerCallbacks() {
        if (wifiApController == null) {
            wifiApController = WifiApFactory.getInstance().getApCallback(TransferApplication.getInstance());
        }

        wifiApController.addReceiveListener(this);
        wifiApController.addFileListener(this);
        wifiApController.setClientListener(this);
    }

    /**
     * Replaces the controller with the one for the given context and registers this object as its
     * client listener after the server starts.
     */
    public void startHotspot(Context context, ApStateListener stateListener) {
        wifiApController = WifiApFactory.getInstance().getApCallback(context);
        wifiApController.addApStateListener(stateListener);
        wifiApController.startServer();
        wifiApController.setClientListener(this);
    }

    /**
     * The config argument is not used; ReceiveDataCenter is reset only when a controller has been
     * obtained.
     */
    public void onWifiDisabled(WifiApConfig config) {
        if (wifiApController != null) {
            ReceiveDataCenter.getInstance().reset();
        }
    }


    /**
     * Without a controller, the request is dropped.
     */
    public void cancelReceive(WifiApConfig config, long fileId) {
        FileInfo fileInfo = new FileInfo();
        // The file id travels in the createdAt field of an otherwise empty FileInfo; the peer must
        // read it from there.
        fileInfo.createdAt = fileId;  //用这个字段携带这些数据
        if (wifiApController != null) {
            wifiApController.cancelReceiveFile(config, fileInfo);
        }
    }

    public void removeApStateListener(ApStateListener listener) {
        if (wifiApController != null) {
            wifiApController.removeApStateListener(listener);
        }
    }


    public void setWifiListener(ApClientListener listener) {
        wifiListener = listener;
    }

    public void clearWifiListener() {
        wifiListener = null;
    }

    /**
     * 添加接收数据的监听器
     *
     * @param listener
     */
    public void addListener(TransferListener listener) {
        if (!transferListeners.contains(listener)) {
            transferListeners.add(listener);
        }
        ReceiveDataCenter.getInstance().setListeners(transferListeners);
    }

    /**
     * 移除接收数据的监听器
     *
     * @param listener
     */
    public void removeListener(TransferListener listener) {
        if (transferListeners.contains(listener)) {
            transferListeners.remove(listener);
        }
    }


    /**
     * 清空资源
     */
    public void release() {
        onWifiDisabled(null);
        if (wifiApController != null) {
            wifiApController.stopAp();
            wifiApController.clearClientCallback();
        }

        HistoryDatabase.getInstance().closeDatabase();
    }



    public void onStateChanged() {
    }

    @Override
    public void onConnected(FileMeta config) {
        // Receive status is reset before the delegate hears of the new connection.
        ReceiveDataCenter.getInstance().transferStatus.reset();

        if (wifiListener != null) {
            wifiListener.onConnected(config);
        }
    }

    @Override
    public void onDisconnected(FileMeta config) {
        // 尚未开始的条目标记为取消
        for (com.cyvotor.easyshare.ui.entry.FileEntry entry : ReceiveDataCenter.getInstance().getEntries().values()) {
            // Only entries with flags 0 are changed to 3; entries with any other value keep their
            // flags and get no callback.
            if (entry.flags == 0) {
                entry.flags = 3;
                for (TransferListener listener : transferListeners) {
                    listener.onFileCancel(entry);
                }
            }
        }

        if (wifiListener != null) {
            wifiListener.onDisconnected(config);
        }
    }

    @Override
    public void onMessage(Packet msg) {
        // Each branch checks for null; any other code, or a null packet, is ignored.
        if (msg != null && msg.code == 101) { // 文件清单
            String json = (String) msg.payload;
            ReceiveDataCenter.getInstance().process(json);
        } else if (msg != null && msg.code == 100) {
            TransferLogger.debug("===========Receive Constants.TYPE_PREPARE");
            ReceiveDataCenter.getInstance().handlePrepareMessage(msg);
        } else if (msg != null && msg.code == 104) {
            TransferLogger.debug("===========Receive Constants.TYPE_END");
            ReceiveDataCenter.getInstance().handleEndMessage(msg);
        }

    }

    @Override
    public void onFileStart(FileInfo file) {
        TransferLogger.debug("callback onFileReceiveBegin =" + file.owner);
        ReceiveDataCenter.getInstance().onFileStart(file);
    }

    @Override
    public void onFileDone(FileInfo file, long size) {
        TransferLogger.debug("callback onFileReceived =" + file.owner);
        ReceiveDataCenter.getInstance().onFileDone(file, size);
    }

    @Override
    public void onFileError(FileInfo file) {
        // With no listeners registered, the entry's flags are left unchanged as well.
        if (transferListeners.size() == 0) {
            return;
        }

        FileEntry entry = ReceiveDataCenter.getInstance().findEntry(file);
        if (entry != null) {
            // The entry gets flags 2 and listeners are told onFileError.
            entry.flags = 2;

            for (TransferListener listener : transferListeners) {
                listener.onFileError(entry);
            }
        }
    }

    @Override
    public void onFileAborted(FileInfo file) {
        if (transferListeners.size() == 0) {
            return;
        }

        FileEntry entry = ReceiveDataCenter.getInstance().findEntry(file);
        if (entry != null) {
            // The same flags value 2 is set here, and listeners get onFileCancel.
            entry.flags = 2;

            for (TransferListener listener : transferListeners) {
                listener.onFileCancel(entry);
            }
        }
    }

    @Override
    public void onFileProgress(FileInfo file, int progress, long total_size, long send_size, float speed) {
        //download传输的是配置文件，需要继续过滤掉
        if (file.id.endsWith("transfer.cfg")) {
            return;
        }

        if (file.encrypted) {
            return;
        }
        if (this.transferListeners.size() != 0) {
            com.cyvotor.easyshare.ui.entry.FileEntry entry = ReceiveDataCenter.getInstance().findEntry(file);

            if (entry != null) {
                // For a directory, dateAdded serves as the byte count already received; for
                // example, dateAdded 400, total_size 100 and size 1000 pass 500 and 1000 to
                // percentOf. Directories of size 0 get no callback.
                if (entry.isDirectory) {
                    if (entry.size > 0) {
                        int prog = StoragePaths.percentOf(entry.dateAdded + total_size, entry.size);
                        for (TransferListener listener : this.transferListeners) {
                            listener.onFileProgress(entry, prog, entry.dateAdded + total_size, entry.size);
                        }
                        TransferLogger.debug("filename=" + entry.getDisplayName() + " progress=" + prog + " sent size=" + entry.dateAdded + " total size=" + entry.size);
                    }
                } else {
                    // For a plain file, total_size is passed both as the bytes sent and as the
                    // total.
                    for (TransferListener listener : this.transferListeners) {
                        listener.onFileProgress(entry, progress, total_size, total_size);
                    }
                    TransferLogger.debug("222 filename=" + entry.getDisplayName() + " progress=" + progress + " sent size=" + total_size + " total size=" + total_size);
                }
            } else {
                TransferLogger.error("\u63a5\u6536baseInfo\u662fnull, \u4f1a\u5bfc\u81f4UI\u6ca1\u6709\u8fdb\u5ea6\u66f4\u65b0");
            }
        }
        // Runs whether or not listeners or a matching entry exist.
        ReceiveDataCenter.getInstance().onProgressUpdate(total_size, send_size, speed, file.id);
    }


    @Override
    public void onAllCancelled() {
        // 尚未开始的条目标记为取消
        for (FileEntry entry : ReceiveDataCenter.getInstance().getEntries().values()) {
            // Same rule as onDisconnected, but no wifiListener is notified.
            if (entry.flags == 0) {
                entry.flags = 3;
                for (TransferListener listener : transferListeners) {
                    listener.onFileCancel(entry);
                }
            }
        }
    }

    @Override
    public void onAllDone() {
        TransferLogger.debug("ReceiveManager onAllReceiveFinish");
        //整个传输完毕的情况
        //统计时间
        if (ReceiveDataCenter.getInstance().transferStatus.spendTime > 0) {
            long finishTime = System.currentTimeMillis();
            long curSpendTime = finishTime - ReceiveDataCenter.getInstance().transferStatus.spendTime;
            ReceiveDataCenter.getInstance().transferStatus.spendTime = 0;
            ReceiveDataCenter.getInstance().transferStatus.totalSpendTime += curSpendTime;
            ReceiveDataCenter.getInstance().transferStatus.startShare = false;
        }
    }

}
