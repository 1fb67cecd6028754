/*
 * Queues outgoing file batches and drives sending them over the hotspot link through a single
 * shared instance. addEntries scans each batch on a worker thread into a FileScanner, adds its
 * totals to statistics and puts it on a FIFO queue, from which pollCurrentItem takes the current
 * batch. startSend sends a batch's manifest as a code 101 packet. The peer's replies arrive in
 * messageListener: 106 calls startSend(null) on the main thread, and a 102 "requestSendData"
 * request calls assembleSendList. That method hands the current batch's categorized files to
 * DataSendHelper and starts the first send; continueNextTask moves on to the next batch.
 */
package com.cyvotor.easyshare.datatransfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.datatransfer.listener.TransferObserver;
import com.cyvotor.easyshare.datatransfer.data.FileScanner;
import com.cyvotor.easyshare.datatransfer.data.Packet;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.wifi.wifiap.TransferSpeedMeter;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.FileListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendManager {
    /**
     * Declared volatile so the double-checked locking in getInstance cannot give another thread a
     * reference to a partly built instance.
     */
    private volatile static SendManager sendManager = null;

    /**
     * The batch whose manifest is sent and whose files go to sendHelper; it is null before the
     * first addEntries and after cancelPending or clearSendData.
     */
    private FileScanner currentItem;

    private List<FileEntry> pendingEntries = new ArrayList<>();
    /**
     * FIFO queue of scanned batches; pollCurrentItem always takes index 0.
     */
    private List<FileScanner> pendingItems = new ArrayList<>();
    private HashMap<Long, FileEntry> entryMap = new HashMap<>();
    private HashMap<Long, FileScanner> itemMap = new HashMap<>();

    /**
     * Set only by cancelPending and cleared by clearSendData; while it is true, an addEntries call
     * that finds no current batch sends that batch's manifest right away.
     */
    public boolean cancelled = false;
    /**
     * Set when a 102 request is acted on and cleared only by clearSendData, so later 102 requests
     * are ignored until then.
     */
    public boolean sending = false;

    /**
     * Created lazily and shared by the cancel methods and assembleSendList; sendManifestFile
     * builds its own helper instead.
     */
    private DataSendHelper sendHelper = null;

    /**
     * Bound to the main looper, so observer onPause calls and startSend triggered by peer messages
     * run on the main thread, not on the listener's thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 接收端空间不足
                    for (TransferObserver observer : taskListeners) {
                        observer.onPause();
                    }
                    break;
                case 2: // 接收端已就绪
                    startSend(null);
                    break;
            }
        }
    };

    /**
     * 消息监听器
     */
    private FileListener messageListener = new FileListener() {

        @Override
        public void onMessage(Packet msg) {
            if (msg == null) {
                return;
            }
            // Codes 105 and 106 are checked before the sending guard, so they are still handled
            // while a send is in progress.
            if (msg.code == 105) {
                TransferLogger.debug("MessageReceive TYPE_SPACE_NOT_ENOUGH");
                handler.sendEmptyMessage(1);
            } else if (msg.code == 106) {
                TransferLogger.debug("MessageReceive MSG_CLIENT_GET_READY");
                handler.sendEmptyMessage(2);
            }

            //从传送而来的消息判断是否要传输文件
            if (sending) {
                TransferLogger.error("isSending is true, not Sending file");
                return;
            }

            if (msg.code == 102) {
                TransferLogger.debug("MessageReceive TYPE_REQUEST_SEND_DATA");

                for (TransferObserver observer : taskListeners) {
                    observer.onResume();
                }

                try {
                    // sending is set before the cast, so it stays true even when the payload is
                    // not a String and the ClassCastException is swallowed.
                    sending = true;
                    String type = (String) msg.payload;
                    if ("requestSendData".equals(type)) {
                        assembleSendList();
                    }
                } catch (ClassCastException e) {
                }
            }

        }

    };

    private List<TransferObserver> taskListeners = new ArrayList<>();

    public ShareResult statistics = new ShareResult();

    public static SendManager getInstance() {
        if (sendManager == null) {
            // 如果sendManager为null，线程就在下面等待，单下面的代码是用类
            // 锁上锁的，所以同一时间只有一个线程可以进入操作代码块，判断
            // sendManager是否为null
            synchronized (SendManager.class) {
                if (sendManager == null) {
                    sendManager = new SendManager();
                }
            }
        }
        return sendManager;
    }

    /**
     * Registering here means the first getInstance call already hooks peer messages into
     * messageListener.
     */
    private SendManager() {
        registerMessageListener();
    }

    public void addEntries(final LongSparseArray<List<? extends FileEntry>> entries) {
        // Statistics build up across calls until clearSendData; for example, batches of 3 and 5
        // files leave fileCount at 8 and totalBytes at the sum of both sizes.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                FileScanner fileFileScan = new FileScanner();
                fileFileScan.scan(entries);

                statistics.totalBytes += fileFileScan.getTotalSize();
                statistics.fileCount += fileFileScan.getTotalCount();
                for (TransferDefs.FileType type : fileFileScan.getTypes()) {
                    // Keeps statistics.files free of duplicate types across batches.
                    if (!statistics.files.contains(type)) {
                        statistics.files.add(type);
                    }
                }

                pendingItems.add(fileFileScan);

                // With no current batch, the queue head becomes current; unless cancelled is set,
                // its manifest waits for the peer's 106 message. Otherwise the new batch's
                // manifest is sent at once while the batch stays queued for continueNextTask.
                if (currentItem == null) {
                    //首次发送，先取出待发送任务
                    pollCurrentItem();
                    if (cancelled) {
                        startSend(null);
                    }
                } else {
                    //重新触发发送
                    startSend(fileFileScan);
                }
            }
        });
    }

    public FileEntry getEntry(long id) {
        return entryMap.get(id);
    }

    /**
     * Returns the live map itself, so callers see and can change the manager's entries.
     */
    public synchronized HashMap<Long, FileEntry> getEntryMap() {
        return entryMap;
    }

    public void addEntry(FileEntry entry) {
        pendingEntries.add(entry);
    }

    public boolean isPendingEmpty() {
        return pendingItems.isEmpty();
    }

    /**
     * If the queue is empty, pollCurrentItem leaves currentItem as it is, and assembleSendList
     * runs again on it, or returns early if it is null.
     */
    public void continueNextTask() {
        TransferLogger.debug("\u7ee7\u7eed\u53d1\u9001\u4e0b\u4e00\u4e2a\u4efb\u52a1");
        pollCurrentItem();
        assembleSendList();
    }

    /**
     * Leaves sendHelper untouched, so files already handed to it are not stopped here; see
     * cancelAllSends for that.
     */
    public void cancelPending() {
        pendingItems.clear();
        currentItem = null;
        cancelled = true;
    }

    /**
     * Takes the head and removes it; an empty queue leaves currentItem unchanged rather than
     * setting it to null.
     */
    private synchronized void pollCurrentItem() {
        if (pendingItems.isEmpty()) {
            return;
        }
        currentItem = pendingItems.get(0);
        pendingItems.remove(currentItem);
    }

    public void cancelAllSends(WifiApConfig config) {
        if (sendHelper == null) {
            sendHelper = new DataSendHelper(TransferApplication.getInstance());
        }
        sendHelper.cancelAllSends(config);
    }

    public void cancelSend(WifiApConfig config, long fileId) {
        if (sendHelper == null) {
            sendHelper = new DataSendHelper(TransferApplication.getInstance());
        }
        sendHelper.cancelSendOne(config, fileId);
    }


    /**
     * 发送文件列表信息到接收端
     *
     * @param pending
     */
    public void sendManifestFile(FileScanner pending) {
        //生成 manifest json
        String json = pending.getResultJson();
        if (TextUtils.isEmpty(json)) {
            TransferLogger.error("Manifest File Is Empty!!!! Cancel Send.");
            return;
        }

        TransferApplication transferApplication = TransferApplication.getInstance();
        DataSendHelper dataSendHelper = new DataSendHelper(transferApplication);
        Packet packet = new Packet(101, json);
        dataSendHelper.sendCommand(packet, null);
        TransferLogger.debug("===================sendManifestFile====================");
    }

    /**
     * 注册一个消息监听器
     */
    private void registerMessageListener() {
        TransferApplication application = TransferApplication.getInstance();
        // Adds messageListener to the AP callback for the application context, through which peer
        // packets arrive.
        WifiApFactory.getInstance().getApCallback(application).addFileListener(messageListener);
    }

    private void assembleSendList() {
        if (currentItem == null) {
            TransferLogger.warn("assembleSendList mCurrentToSendItem is null");
            return;
        }

        TransferLogger.error("================================assembleSendList==========================");

        // The meter gets the total of all batches added so far, not only the current one.
        long totalSize = getTotalSize();
        TransferSpeedMeter.getInstance().setTotal(totalSize);

        TransferApplication application = TransferApplication.getInstance();
        if (sendHelper == null) {
            sendHelper = new DataSendHelper(application);
        }

        LongSparseArray entries = currentItem.getCategorizedEntries();
        // Each key is the ordinal of a FileType and is narrowed to int for fromOrdinal; each value
        // is that type's list of files.
        for (int i = 0; i < entries.size(); i++) {
            int key = (int) entries.keyAt(i);
            List value = (List) entries.valueAt(i);
            TransferDefs.FileType type = TransferDefs.FileType.fromOrdinal(key);
            sendHelper.prepareFiles(type, value);
        }

        // Reset only after every category has been handed to sendHelper.
        currentItem.reset();

        // The start time is stamped only on the first batch, so spendTime covers the whole share.
        if (!statistics.startShare) {
            statistics.startShare = true;
            statistics.spendTime = System.currentTimeMillis();
        }

        // Listeners are set before sendNextBatch so the first batch already reports to observers.
        sendHelper.setListeners(taskListeners);
        sendHelper.sendNextBatch();
    }

    /**
     * A non-null scanner only gets its manifest sent, and currentItem is left alone. With null, a
     * current batch whose manifest JSON is empty is replaced by the next queued one before
     * sending.
     */
    public synchronized void startSend(FileScanner scanner) {
        if (scanner != null) {
            sendManifestFile(scanner);
            return;
        }

        if (currentItem == null) {
            TransferLogger.warn("======================Current Send Item is empty");
            return;
        }

        if (TextUtils.isEmpty(currentItem.getResultJson())) {
            pollCurrentItem();
        }

        sendManifestFile(currentItem);
    }

    /**
     * 清除数据
     */
    public void clearSendData() {
        TransferLogger.error("#################################################clearSendData");

        // Resets all queues, maps, flags and statistics. The released sendHelper is kept, so later
        // calls such as cancelAllSends reuse that same object.
        currentItem = null;
        cancelled = false;
        pendingEntries.clear();
        pendingItems.clear();
        itemMap.clear();
        entryMap.clear();
        sending = false;
        if (sendHelper != null) {
            sendHelper.release();
        }
        statistics.reset();
        TransferSpeedMeter.getInstance().reset();
    }

    /**
     * 重置当前发送数据
     */
    public void resetSendData() {
        clearSendData();
        // After clearing, cancelAllSends is called with a null config through the shared helper.
        cancelAllSends(null);
    }

    /**
     * Clears send state, stops the hotspot and drops its client callback, then closes the history
     * database.
     */
    public void shutdown() {
        resetSendData();
        ApCallback wifiApController = WifiApFactory.getInstance().getApCallback(TransferApplication.getInstance());
        if (wifiApController != null) {
            wifiApController.stopAp();
            wifiApController.clearClientCallback();
        }

        WifiApFactory.getInstance().getApCallback(TransferApplication.getInstance()).stopAp();
        HistoryDatabase.getInstance().closeDatabase();
    }

    public void addTaskListener(TransferObserver listener) {
        // Duplicate listeners are ignored, so each observer is notified once per event.
        if (!taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    public void removeTaskListener(TransferObserver listener) {
        if (taskListeners.contains(listener)) {
            taskListeners.remove(listener);
        }
    }

    /**
     * Cumulative bytes of every batch since the last clearSendData.
     */
    public long getTotalSize() {
        return statistics.totalBytes;
    }
}
