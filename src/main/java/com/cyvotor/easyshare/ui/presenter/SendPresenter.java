/*
 * Presenter for the sending screen that also shows what arrives from the peer. Transfer and
 * connection callbacks come from the send manager, the callback manager and the Wi-Fi session, and
 * each callback only wraps its data in a Message for a main-looper Handler, which then updates the
 * list adapter and the view. Codes in the 100s carry connection state, and 399 rebuilds the list
 * from the receive data center once a transfer finishes. connectToDevice creates the session that
 * cancelAllSends and onDestroy later use. After a successful connect, sending starts at once and
 * the remote address from the connect result is shown.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.datatransfer.ReceiveDataCenter;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.ui.adapter.TransferListAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.EntryGroup;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.ui.presenter.base.BaseSendPresenter;
import com.cyvotor.easyshare.ui.view.SendView;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ClientCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;
import com.cyvotor.framework.utils.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPresenter extends BaseSendPresenter<SendView> implements ClientCallback {
    /**
     * Peer address taken from FileMeta.path in onConnectSuccess; it is empty until then and is
     * read by the 106 and 399 handlers.
     */
    protected String remoteAddress;
    private TransferListAdapter adapter;
    /**
     * Session from WifiApFactory, replaced on each connectToDevice call and null before the first
     * one.
     */
    protected ApCallback apSession;
    /**
     * Set only when 102 is handled, which onResume posts.
     */
    public boolean sendReady;
    /**
     * Only the constructor assigns it here (false); when true, handling 106 also marks the view
     * ready.
     */
    public boolean sendStarted;

    // 2xx messages come from the sending side, 3xx from the receiving side
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileEntry entry;
            switch (msg.what) {
                case 102:
                    sendReady = true;
                    if (view != null) {
                        view.setReady(true);
                    }
                    break;

                case 104:
                    if (view != null) {
                        view.showDisconnected();
                    }
                    break;
                case 105: {
                    // msg.obj is the boxed int that onConnectFail passed to obtainMessage, unboxed
                    // by this cast.
                    int error = (int) msg.obj;
                    if (view != null) {
                        view.showConnectFail(error);
                    }
                }
                break;
                case 106:
                    String str = AppContext.getContext().getString(R.string.txt_connected);
                    Toast.makeText(TransferApplication.getInstance(), str, str.length()).show();

                    // Sending starts as soon as the connection is reported, before the view is
                    // told about it.
                    startSendTask();
                    if (view != null) {
                        view.showConnected(remoteAddress);
                        if (sendStarted) {
                            view.setReady(true);
                        }
                    }
                    break;

                case 399: {
                    TransferLogger.error("====================onReceiveThumbnailFinish notify ui");
                    // Builds one group from the receive data center, with 0 as its second argument
                    // and the peer address, then appends its rows to the adapter and refreshes
                    // both the adapter and the view.
                    EntryGroup entryGroup = new EntryGroup(
                        ReceiveDataCenter.getInstance().buildEntryGroups(),
                        0,
                        remoteAddress);

                    List<AdapterItem> dataList = new ArrayList<>();
                    EntryCache.getInstance().appendSession(context, dataList, entryGroup, true);
                    adapter.appendItems(dataList);
                    adapter.notifyDataSetChanged();
                    if (view != null) {
                        view.refreshList();
                    }
                }
                break;

                // Both directions use the same adapter calls, so after this point only the message
                // code tells which side posted.
                case 201:
                case 301:
                    entry = (FileEntry) msg.obj;
                    TransferLogger.debug("============SendPresenter start file=" + entry.getDisplayName());
                    if (adapter != null) {
                        adapter.notifyTransStarted(entry);
                    }
                    break;
                case 202:
                case 302:
                    entry = (FileEntry) msg.obj;
                    TransferLogger.debug("============SendPresenter finish file=" + entry.getDisplayName());
                    if (adapter != null) {
                        adapter.notifyTransFinished(entry);
                    }
                    break;

                case 203:
                case 303:
                    // The progress is passed with 100 as the maximum, so it is read as a percent;
                    // onFileProgress fills only entry and progress, and the size fields that
                    // onEntryProgress also sets are not used here.
                    ReceiveProgress progressObj = (ReceiveProgress) msg.obj;
                    TransferLogger.debug("============SendPresenter update progress=" + progressObj.progress);
                    if (adapter != null) {
                        TransferLogger.debug("============222 SendPresenter update progress=" + progressObj.progress);
                        adapter.updateProgress(progressObj.entry, progressObj.progress, 100);
                    }
                    break;

                // Only the send side posts totals. onProgress for receiving is empty, so
                // there is no 304.
                case 204:
                    // size and total are the byte counts from onProgressReport; for example,
                    // 5,242,880 of 10,485,760 bytes shows as half done.
                    ReceiveProgress total = (ReceiveProgress) msg.obj;
                    if (total != null && view != null) {
                        TransferLogger.debug("============SendPresenter update total obj.size=" + total.size + " total " + total.total + " speed " + total.speed);
                        view.showTotalProgress(total.size, total.total, total.speed);
                    }
                    break;

                case 206:
                case 306:
                    // The result is a copy made in onSendEnd or onTaskUpdate, so both directions
                    // end in the same finish view.
                    ShareResult shareResult = (ShareResult) msg.obj;
                    if (shareResult != null && view != null) {
                        view.showSendFinish(shareResult);
                    }
                    break;

                // onEntryFailed posts 205 and onEntryCancelled posts 207, as on the receive side.
                case 205:
                case 305: {
                    FileEntry errorFile = (FileEntry) msg.obj;
                    if (errorFile != null && adapter != null) {
                        adapter.notifyTransFailed(errorFile);
                    }
                }
                break;

                case 207:
                case 307: {
                    TransferLogger.debug("=====================call back ui cancel send file");
                    FileEntry cancelFile = (FileEntry) msg.obj;
                    if (cancelFile != null && adapter != null) {
                        adapter.notifyCanceled(cancelFile);
                    }
                }
                break;
            }
        }
    };

    /**
     * Registers with both the callback manager and the send manager; onDestroy removes both, so
     * this presenter keeps getting callbacks until it is destroyed.
     */
    public SendPresenter(Context context, TransferListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.sendStarted = false;
        this.remoteAddress = "";
        TransferCallbackManager.getInstance().addListener(this);
        SendManager.getInstance().addTaskListener(this);
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Order: release the adapter, remove listeners, cancel all sends (which also clears queued
     * send data), release the session, then drop the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }

        SendManager.getInstance().removeTaskListener(this);
        TransferCallbackManager.getInstance().removeListener(this);
        cancelAllSends(null);
        if (apSession != null) {
            apSession.clearClientCallback();
        }
        if (this.handler != null) {
            handler = null;
        }
    }

    /**
     * Stops the session's sends for the given config (onDestroy passes null) and then empties the
     * send manager's queued data; it dereferences apSession, so a session from connectToDevice
     * must exist.
     */
    public void cancelAllSends(WifiApConfig config) {
        apSession.stopSendFile(config);
        SendManager.getInstance().clearSendData();
    }

    /**
     * Creates a new session on every call. The task type is 17 when password is empty or null and
     * 19 otherwise, and the password travels in task.tag.
     */
    public void connectToDevice(String ssid, String password) {
        apSession = WifiApFactory.getInstance().getApCallback(context);
        TransferTask task = null;
        if (TextUtils.isEmpty(password)) {
            task = new TransferTask(ssid, 17);
        } else {
            task = new TransferTask(ssid, 19);
        }
        task.displayName = ssid;
        task.tag = password;
        // The presenter passes itself as the callback, so the outcome comes back through
        // onConnectSuccess or onConnectFail.
        apSession.connect(task, this);
    }

    /**
     * Called from the 106 handler; passes null to startSend and records a start event in the
     * statistics queue.
     */
    public void startSendTask() {
        SendManager.getInstance().startSend(null);
        StatisticsQueue.getInstance().sendNormal("send", "send_start_send_file", false);
    }

    @Override
    public void onReturn() {
        this.view.close();
    }

    @Override
    public void onResume() {
        // Posting 102 on each resume marks sending ready and tells the view, whether or not a
        // connection exists yet.
        Message msgConnected = handler.obtainMessage(102);
        msgConnected.sendToTarget();
    }

    @Override
    public void onEntryStart(FileEntry entry) {
        TransferLogger.error("Send Start One File =" + entry.getDisplayName());
        Message msg = handler.obtainMessage(201, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onEntryFinished(FileEntry entry) {
        TransferLogger.error("Send Finish One File =" + entry.getDisplayName());
        Message msg = handler.obtainMessage(202, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onProgressReport(int progress, long sentBytes, long totalBytes, float speed) {
        // The percent argument is not stored; only the bytes sent, the total bytes and the speed
        // reach case 204.
        ReceiveProgress obj = new ReceiveProgress();
        obj.size = sentBytes;
        obj.total = totalBytes;
        obj.speed = speed;
        Message msg = handler.obtainMessage(204, obj);
        handler.sendMessage(msg);
    }

    @Override
    public void onEntryProgress(FileEntry entry, int process, long sendSize, long totalSize) {
        TransferLogger.debug("Send File=" + entry.getPath() + " Progress=" + process + " sendSize=" + sendSize + " totalSize=" + totalSize);
        ReceiveProgress obj = new ReceiveProgress();
        obj.entry = entry;
        obj.size = sendSize;
        obj.total = totalSize;
        obj.progress = process;
        Message msg = handler.obtainMessage(203, obj);
        handler.sendMessage(msg);
    }

    @Override
    public void onEntryCancelled(FileEntry entry) {
        Message msg = handler.obtainMessage(207, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onSendEnd(ShareResult shareResult) {
        // Posts a new ShareResult filled by copyFrom, so the handler gets a separate object from
        // the one the caller holds; the statistics event carries the total size formatted by
        // FileSizeFormatter.
        ShareResult result = new ShareResult();
        result.copyFrom(shareResult);
        Message msg = handler.obtainMessage(206, result);
        handler.sendMessage(msg);
        StatisticsQueue.getInstance().sendWithEx1("send", "send_finish", FileSizeFormatter.format(shareResult.totalBytes), false);
    }

    @Override
    public void onDisconnect() {
        // onDisconnect, onWifiApClosed and onServiceStopped all post 104, so the view shows the
        // same disconnected state for each.
        Message msgConnected = handler.obtainMessage(104);
        msgConnected.sendToTarget();
    }

    @Override
    public void onEntryFailed(FileEntry entry) {
        Message msg = handler.obtainMessage(205, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onConnectFail(int error) {
        Message msg = handler.obtainMessage(105, error);
        handler.sendMessage(msg);
        StatisticsQueue.getInstance().sendNormal("send", "send_connect_fail", false);
    }

    @Override
    public void onConnectSuccess(FileMeta fileMeta) {
        // Assigned before 106 is posted, so the handler shows the new address.
        remoteAddress = fileMeta.path;
        Message msgConnected = handler.obtainMessage(106);
        msgConnected.sendToTarget();
        StatisticsQueue.getInstance().sendNormal("send", "send_connect_success", false);
    }

    @Override
    public void onWifiApClosed() {
        Message msgConnected = handler.obtainMessage(104);
        msgConnected.sendToTarget();
    }

    @Override
    public void onServiceStopped() {
        Message msgConnected = handler.obtainMessage(104);
        msgConnected.sendToTarget();
    }

    @Override
    public void onTransferFinish() {
        Message msgConnected = handler.obtainMessage(399);
        msgConnected.sendToTarget();
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onTaskUpdate(ShareResult shareResult) {
        ShareResult result = new ShareResult();
        result.copyFrom(shareResult);
        Message msg = handler.obtainMessage(306, result);
        handler.sendMessage(msg);
    }

    @Override
    public void onFileStart(FileEntry entry) {
        Message msg = handler.obtainMessage(301, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onFileComplete(FileEntry entry) {
        // A directory is scanned one level deep: each direct child path goes to the media scanner,
        // and nested contents are not walked.
        if (entry.isDirectory) {
            File dir = new File(entry.getPath());
            for (File file : dir.listFiles()) {
                MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{file.toString()},
                    null, null);
            }
        } else {
            MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{new File(entry.getPath()).toString()},
                null, null);
        }

        // The APK icon is loaded and encoded before 302 is posted, so the finished row already
        // carries it.
        if (entry.getFileType() == TransferDefs.FileType.APK) {
            //set icon
            entry.icon = ApkInstaller.getInstance().getApkIcon(entry.getPath());
            AppListManager.encodeIcon(entry.icon, entry);
        }
        Message msg = handler.obtainMessage(302, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onFileCancel(FileEntry entry) {
        Message msg = handler.obtainMessage(307, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onFileError(FileEntry entry) {
        Message msg = handler.obtainMessage(305, entry);
        handler.sendMessage(msg);
    }

    @Override
    public void onFileProgress(FileEntry entry, int progress, long curFileReceivedBytes, long curFileTotalBytes) {
        TransferLogger.debug("Recv file=" + entry.getDisplayName() + " Progress=" + progress + " curFileReceivedBytes=" + curFileReceivedBytes + " curFileTotalBytes=" + curFileTotalBytes);
        // Only entry and progress are filled; the byte counts go to the log alone.
        ReceiveProgress progressObj = new ReceiveProgress();
        progressObj.entry = entry;
        progressObj.progress = progress;
        Message msg = handler.obtainMessage(303, progressObj);
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(int progress, long receivedBytes, long totalBytes, float speed) {
    }

    @Override
    public void onPause() {
    }
}
