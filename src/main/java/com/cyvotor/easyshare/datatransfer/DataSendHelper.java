/*
 * Queues files chosen for sending, hands them to the Wi-Fi transport in batches of at most 100,
 * and turns the transport's per-file callbacks into progress, finish, failure and cancel events
 * for the registered observers. prepareFiles fills pendingFiles, and sendNextBatch sends one batch
 * with this helper as its listener. onFinished calls sendNextBatch again, so batches go out one
 * after another until the queue is empty; doSendEndJob then either ends the session or starts
 * SendManager's next task. The callbacks update counters, directory entries and the shared
 * statistics held by the SendManager singleton, and a file inside a directory points to it through
 * its offset field.
 */
package com.cyvotor.easyshare.datatransfer;

import android.content.Context;

import com.cyvotor.easyshare.datatransfer.listener.TransferObserver;
import com.cyvotor.easyshare.datatransfer.data.Packet;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.factory.MessageFactory;
import com.cyvotor.easyshare.sdk.factory.Serializer;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.StoragePaths;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApSendCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.SendListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataSendHelper implements SendListener {

    protected Context context;
    /**
     * Files waiting to go out: prepareFiles appends to it and sendNextBatch takes from the front.
     */
    protected List<FileInfo> pendingFiles;
    protected int totalCount;
    /**
     * Counts files sent, failed or cancelled, plus those dropped because their directory was
     * cancelled.
     */
    protected int sentCount;
    /**
     * 用户观察数据传输进度
     */
    protected List<TransferObserver> listeners;
    /**
     * 这里是实际发送数据的
     */
    protected ApCallback transport;
    protected final int chunkSize = 100 * 1024;

    /**
     * Ids of cancelled directories, used as a set because key and value are equal; sendNextBatch
     * drops queued files whose offset matches one of them.
     */
    private HashMap<Long, Long> cancelledGroups = new HashMap<>();
    /**
     * Bytes of fully sent files; it is never reset here, and adding the current file's progress
     * gives the overall figure.
     */
    private long totalSentBytes = 0;

    public DataSendHelper(Context context) {
        this.context = context;
        pendingFiles = new ArrayList<>();
        transport = WifiApFactory.getInstance().getApCallback(context);
    }

    public void sendCommand(Packet packet, ApSendCallback listener) {
        // With no transport the command is dropped without notice.
        if (transport != null) {
            transport.sendMessage(packet, listener);
        }
    }

    public void cancelAllSends(WifiApConfig ap) {
        transport.stopSendFile(ap);
    }

    public void cancelSendOne(WifiApConfig ap, long fileId) {
        FileInfo baseInfo = new FileInfo();
        // The FileInfo carries only the id in createdAt, the same field findEntry looks up first.
        baseInfo.createdAt = fileId;

        FileEntry entry = SendManager.getInstance().getEntry(fileId);
        if (entry == null) {
            TransferLogger.debug("+++++cancelSendOne baseInfo == null");
        } else {
            if (entry.isDirectory) {
                TransferLogger.debug("+++++cancelSendOne fileId=" + entry.fileId);
                // Recording the directory id makes sendNextBatch drop the directory's children
                // that are still queued, since those files carry this id in offset.
                cancelledGroups.put(entry.fileId, entry.fileId);
            }
        }

        transport.cancelSendFile(ap, baseInfo);
    }

    /**
     * 监听文件发送的进度
     */
    public void setListeners(List<TransferObserver> listeners) {
        this.listeners = listeners;
    }

    public void clearListeners() {
        this.listeners = null;
    }

    /**
     * Appends rather than replaces, so totalCount becomes the size of the whole queue, including
     * files left from earlier calls, and sentCount restarts at 0. A null or empty selection
     * returns with the counters unchanged.
     */
    public void prepareFiles(TransferDefs.FileType fileType, List<FileEntry> selected) {
        if (selected == null || selected.size() == 0) {
            return;
        }
        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }

        for (FileEntry item : selected) {
            addFile(item, fileType, pendingFiles);
        }
        sentCount = 0;
        totalCount = pendingFiles.size();
    }

    /**
     * Entries without path info are skipped silently; entries whose local file is missing, is a
     * directory or is empty are logged and skipped.
     */
    private void addFile(FileEntry item, TransferDefs.FileType fileType, List<FileInfo> pendingFiles) {
        StoragePaths.PathInfo pathInfo = StoragePaths.buildPathInfo(item, fileType);
        /**
         * 如果是应用的话，修改它的备份名称
         */
        if (pathInfo != null
                && fileType == TransferDefs.FileType.APK) {
            // APK items must be AppFileEntry instances, or this cast throws.
            AppFileEntry entry = (AppFileEntry) item;
            Logger.log("SendData", "应用发送地址：" + pathInfo.relativePath);
            TransferLogger.debug("应用发送地址：" + pathInfo.relativePath);
            if (entry.multiple) {
                File f1 = new File(entry.getPath());
                File t = new File(pathInfo.relativePath);
                // Example: a relativePath of apk/a.apk, package com.x and local file base.apk give
                // apk/com.x/base.apk, so the file lands in a folder named after the package.
                pathInfo.relativePath = (t.getParent() == null ? "" : t.getParent())
                        + File.separator + entry.getPackageName() + File.separator + f1.getName();
            } else {
                if (!pathInfo.relativePath.contains(entry.getPackageName())) {
                    File t = new File(pathInfo.relativePath);
                    // Example: apk/base.apk for an app whose package is not in the path and whose
                    // display name is Maps becomes apk/Maps.apk; with no parent the result starts
                    // with the separator, as in /Maps.apk.
                    pathInfo.relativePath = (t.getParent() == null ? "" : t.getParent())
                            + File.separator + entry.getDisplayName() + ".apk";
                    Logger.log("SendData", "内置应用不以包名命名APK：修改后接收地址-》" + pathInfo.relativePath);
                    TransferLogger.debug("内置应用不以包名命名APK：修改后接收地址-》" + pathInfo.relativePath);
                }
            }
        }

        if (pathInfo != null) {
            File f = new File(pathInfo.path);
            if (isValidFile(f)) {
                // The type goes with the info as its ordinal, and
                // TransferDefs.FileType.fromOrdinal maps it back.
                pendingFiles.add(StoragePaths.buildTransferInfo(pathInfo,
                        fileType.ordinal(), item));
            } else {
                TransferLogger.error("SendData", "********有一个无效文件：" + f.getPath());
            }
        }
    }

    /**
     * Takes up to 100 files from the queue and leaves out those of cancelled directories, counting
     * them as sent. The rest go to the transport with this helper as the listener. An empty queue
     * ends the session through doSendEndJob.
     */
    public void sendNextBatch() {
        List<FileInfo> chunkList = new ArrayList<>();
        if (pendingFiles == null || pendingFiles.size() <= 0) {
            // 文件发送完毕
            doSendEndJob();
            return;
        }
        Logger.log("SendData", "剩余文件：" + pendingFiles.size());
        // 每次发送100个文件
        if (pendingFiles.size() < 100) {
            for (FileInfo baseInfo : pendingFiles) {
                if (baseInfo.offset != 0 && cancelledGroups.get(baseInfo.offset) != null) {
                    sentCount ++;
                    continue;
                }
                chunkList.add(baseInfo);
            }
            pendingFiles.clear();
        } else {
            for (int i = 0; i < 100; i++) {
                FileInfo baseInfo = pendingFiles.remove(0);
                if (baseInfo.offset != 0 && cancelledGroups.get(baseInfo.offset) != null) {
                    sentCount ++;
                    continue;
                }
                chunkList.add(baseInfo);
            }
        }
        // A batch made only of cancelled files sends nothing and moves straight on to the next
        // batch.
        if (chunkList.isEmpty()) {
            sendNextBatch();
            return;
        }
        // The batch message is serialized here only to measure it; sendFiles below receives the
        // list, not these bytes.
        byte[] serialize = Serializer.serialize(MessageFactory.createFileBatch(null, null, chunkList));
        TransferLogger.debug("===>发送数据Serialize大小：" + (serialize == null ? 0 : serialize.length));
        // A batch that fails to serialize is logged and not sent, and its files have already left
        // the queue.
        if (serialize == null || serialize.length == 0) {
            TransferLogger.error("============================Serialize error !!");
            sendNextBatch();
            return;
        }
        // 大于3M时增大缓冲区
        if (serialize.length > 3 * 1024 * 1024) {
            // Example: a 4,000,000-byte message is over 3,145,728, so the buffer becomes
            // 4,102,400, which is the size plus 100 KiB.
            transport.setMessageBuffer(serialize.length + 100 * 1024);
        }
        transport.sendFiles(chunkList, this);
    }

    private boolean isValidFile(File f) {
        if (f == null || !f.exists()
                || f.isDirectory() || f.length() == 0) {
            return false;
        }
        return true;
    }


    /**
     * Called when the queue is empty. If SendManager has no pending task, the session ends: the
     * total time goes to the peer as packet type 104, and each observer gets onSendEnd with the
     * statistics. Otherwise SendManager's next task starts.
     */
    private void doSendEndJob() {
        TransferLogger.debug("******doSendEndJob******** sendJobIsFinish=" + SendManager.getInstance().isPendingEmpty());
        if (SendManager.getInstance().isPendingEmpty()) {
            SendManager.getInstance().sending = false;
            // spendTime is turned into elapsed time and added to the total; a zero start means
            // timing never began and is not counted.
            if (SendManager.getInstance().statistics.spendTime > 0) {
                SendManager.getInstance().statistics.spendTime = System.currentTimeMillis() - SendManager.getInstance().statistics.spendTime;
                SendManager.getInstance().statistics.totalSpendTime += SendManager.getInstance().statistics.spendTime;
            }
            SendManager.getInstance().statistics.startShare = false;

            if (totalCount == 0) {
                SendManager.getInstance().sending = false;
            }
            // The total is in milliseconds, since it sums differences of System.currentTimeMillis,
            // and is sent as decimal text.
            String endTime = String.valueOf(SendManager.getInstance().statistics.totalSpendTime);
            Packet packet = new Packet(104, endTime);
            transport.sendMessage(packet, null);
            if (listeners != null) {
                Iterator<TransferObserver> iterator = listeners.iterator();
                while(iterator.hasNext()) {
                    iterator.next().onSendEnd(SendManager.getInstance().statistics);
                }
            }
        } else {
            // Same elapsed-time accumulation, then the next queued task starts; clearing startShare
            // lets that task take a new start time.
            SendManager.getInstance().statistics.spendTime = System.currentTimeMillis() - SendManager.getInstance().statistics.spendTime;
            SendManager.getInstance().statistics.totalSpendTime += SendManager.getInstance().statistics.spendTime;
            SendManager.getInstance().statistics.startShare = false;

            SendManager.getInstance().continueNextTask();
        }
    }

    /**
     * Detaches the observers, unregisters this listener from the transport and empties the queue.
     */
    public void release() {
        clearListeners();
        transport.removeSendListener(this);
        if (pendingFiles != null) {
            pendingFiles.clear();
            System.gc();
        }
    }

    /**
     * Looks a file up by its own id (createdAt) first, then by its group id (offset), so a file
     * inside a sent directory resolves to the directory's entry; returns null when neither
     * matches.
     */
    public FileEntry findEntry(FileInfo baseInfo) {
        FileEntry entry = SendManager.getInstance().getEntry(baseInfo.createdAt);
        if (entry == null) {
            entry = SendManager.getInstance().getEntry(baseInfo.offset);
        }
        return entry;
    }

    /**
     * Encrypted files and paths ending in transfer.cfg are left out of the counts, the progress
     * and the observer events in the started, progress, sent and failed callbacks.
     */
    private boolean shouldSkip(FileInfo baseInfo) {
        return baseInfo.encrypted
                || baseInfo.path.endsWith("transfer.cfg");
    }

    /**
     * 进度发送变化
     */
    @Override
    public void onSendProgress(int progress, long process, long total, float speed, FileInfo baseInfo) {
        // Here process is the number of bytes sent so far of the current file, and total is that
        // file's size. When no observer is attached or no entry is found, only an error is logged.
        if (shouldSkip(baseInfo)) {
            return;
        }
        FileEntry entry = findEntry(baseInfo);
        if (listeners != null && entry != null) {
            if (SendManager.getInstance().statistics.maxSpeed < speed) {
                SendManager.getInstance().statistics.maxSpeed = speed;
            }

            if (entry.isDirectory) {
                if (entry.size > 0) {
                    // Directory progress adds the bytes of finished children, kept in dateAdded,
                    // to those of the current child. With 600 of 1000 done and 200 into the
                    // current child, observers get 800 of 1000. A zero-size directory reports
                    // nothing.
                    int bigProgress = StoragePaths.percentOf(entry.dateAdded + process, entry.size);

                    for (TransferObserver listener : listeners) {
                        listener.onEntryProgress(entry, bigProgress, entry.dateAdded + process, entry.size);
                    }
                    TransferLogger.debug("filename=" + entry.getDisplayName() + " progress="+ bigProgress + " sent size=" + entry.dateAdded + " total size=" + entry.size);
                }
            } else {
                TransferLogger.debug("filename=" + entry.getDisplayName() + " progress="+ progress + " sent size=" + entry.dateAdded + " total size=" + entry.size + " speed=" +speed);
                for (TransferObserver listener : listeners) {
                    listener.onEntryProgress(entry, progress, process, total);
                }
            }

            // The overall figure adds the current file's bytes to all finished bytes and measures
            // them against SendManager's total size.
            int totalProgress = StoragePaths.percentOf(totalSentBytes + process, SendManager.getInstance().getTotalSize());
            for (TransferObserver listener : listeners) {
                listener.onProgressReport(totalProgress, totalSentBytes + process, SendManager.getInstance().getTotalSize(), speed);
            }

        } else {
            TransferLogger.error("Send baseInfo is null, 导致UI进度没更新");
        }
    }

    /**
     * 开始单个文件的发送
     */
    @Override
    public void onFileStarted(FileInfo baseInfo) {
        // For a file inside a directory, the entry found is the directory's, so observers may get
        // onEntryStart once for each child.
        TransferLogger.error("CallBack Send File Start="+baseInfo.path);
        if (shouldSkip(baseInfo)) {
            return;
        }
        FileEntry entry = findEntry(baseInfo);
        if (listeners != null && entry != null) {
            for (TransferObserver listener : listeners) {
                listener.onEntryStart(entry);
            }
        }
    }

    /**
     * 单个文件发送结束
     */
    @Override
    public void onFileSent(FileInfo baseInfo, float avgSpeed) {
        // The file and its bytes are counted even without observers, but the entry's own state
        // changes only when observers are attached and the entry is found.
        TransferLogger.error("CallBack Send File Finished="+baseInfo.path);
        if (shouldSkip(baseInfo)) {
            return;
        }
        sentCount++;
        totalSentBytes += baseInfo.size;
        // The result shows the bytes moved, as ReceiveDataCenter counts them.
        SendManager.getInstance().statistics.transferredBytes += baseInfo.size;
        FileEntry entry = findEntry(baseInfo);
        if (listeners != null && entry != null) {
            if (entry.isDirectory) {
                // For a directory, state counts finished children and dateAdded holds their bytes;
                // with count 3, finishing the third child makes state 3, sets flags to 1 and fires
                // onEntryFinished.
                entry.state += 1;
                entry.dateAdded +=  baseInfo.size;
                if (entry.state == entry.count) {
                    entry.flags = 1;
                    for (TransferObserver listener : listeners) {
                        listener.onEntryFinished(entry);
                    }
                }
            } else {
                entry.flags = 1;
                for (TransferObserver listener : listeners) {
                    listener.onEntryFinished(entry);
                }
            }
            int totalProgress = StoragePaths.percentOf(totalSentBytes, SendManager.getInstance().getTotalSize());
            for (TransferObserver listener : listeners) {
                listener.onProgressReport(totalProgress, totalSentBytes, SendManager.getInstance().getTotalSize(), 0.0f);
            }
        }

    }

    /**
     * 单个文件发送失败
     */
    @Override
    public void onFileFailed(FileInfo baseInfo) {
        // A failed child still advances its directory's state and bytes, so the directory
        // completes once every child has succeeded or failed; it is then marked 2 and reported
        // through onEntryFinished. A failed single file is marked 2, reported through
        // onEntryFailed and given back to SendManager, but only while observers are attached.
        TransferLogger.error("SendData", "CallBack onSendFileFailed ="
                + baseInfo.path);
        if (shouldSkip(baseInfo)) {
            return;
        }
        sentCount++;
        FileEntry entry = findEntry(baseInfo);
        if (entry != null && entry.isDirectory) {
            entry.state += 1;
            entry.dateAdded +=  baseInfo.size;
            if (entry.state == entry.count) {
                entry.flags = 2;
                // Runs only when the directory entry was found; listeners may be null here.
                if (listeners != null) {
                    for (TransferObserver listener : listeners) {
                        listener.onEntryFinished(entry);
                    }
                }
            }
        } else {
            if (listeners != null && entry != null) {
                entry.flags = 2;
                for (TransferObserver listener : listeners) {
                    listener.onEntryFailed(entry);
                }
                // 重新加入失败的条目
                SendManager.getInstance().addEntry(entry);
            }
        }
    }

    /**
     * 文件发送失败
     */
    @Override
    public void onDisconnected() {

        // Every entry still at flags 0 becomes 3 and is reported as failed, and then the observers
        // get onCancel. SendManager's pending tasks are cancelled whether or not observers exist.
        if (listeners != null) {
            SendManager.getInstance().sending = false;
            Iterator<FileEntry> files = SendManager.getInstance().getEntryMap().values().iterator();
            while(files.hasNext()) {
                FileEntry item = files.next();
                // 尚未处理的条目标记为中断
                if (item.flags == 0) {
                    item.flags = 3;
                    for (TransferObserver listener : listeners) {
                        listener.onEntryFailed(item);
                    }
                }
            }
            for (TransferObserver listener : listeners) {
                listener.onCancel();
            }
        }
        SendManager.getInstance().cancelPending();
    }

    /**
     * 所有文件都发送完毕
     */
    @Override
    public void onFinished() {
        // Starting the next batch from here chains the batches; sendNextBatch has no other caller
        // that repeats it, so the queue would otherwise stop after one batch.
        TransferLogger.debug("===========================onAllFilesSendEnd 发送其他数据"
                + " sentFileCount=" + sentCount
                + " totalFileCount=" + totalCount);

        sendNextBatch();
    }

    /**
     * 文件发送取消
     */
    @Override
    public void onFileCancelled(FileInfo baseInfo) {
        // Every cancelled file is counted. When it belongs to a directory (offset not 0), that
        // directory is recorded so sendNextBatch drops its remaining queued files; the entry found
        // is marked 2.
        sentCount++;
        TransferLogger.debug("++++++++onSendFileCancelOK="+baseInfo.createdAt+" groupId="+baseInfo.offset);
        if (baseInfo.offset != 0) {
            cancelledGroups.put(baseInfo.offset, baseInfo.offset);
        }
        if (listeners != null) {
            FileEntry entry = findEntry(baseInfo);
            if (entry != null) {
                entry.flags = 2;
                for (TransferObserver listener : listeners) {
                    listener.onEntryCancelled(entry);
                }
            }
        }
    }


}
