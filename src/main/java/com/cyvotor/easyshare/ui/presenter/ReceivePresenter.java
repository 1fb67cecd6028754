/*
 * Bridges transfer callbacks to the receive screen by turning each one into a numbered Message for
 * a ReceiveHandler, which updates the ReceiveAdapter and the ReceiveView. The presenter registers
 * itself with TransferCallbackManager and SendManager in the constructor and again in onStart. It
 * creates the handler in onStart and drops it in onStop, and while the handler field is null every
 * callback's message is discarded. Receive callbacks post 3xx codes and send callbacks post 2xx
 * codes, and the handler treats each matching pair the same way. Code 399 pulls the announced
 * files from ReceiveDataCenter and appends them to the adapter as a new session.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvotor.easyshare.datatransfer.ReceiveDataCenter;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.ui.adapter.ReceiveAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.EntryGroup;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.ui.presenter.base.BaseSendPresenter;
import com.cyvotor.easyshare.ui.view.ReceiveView;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApClientListener;
import com.cyvotor.framework.utils.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReceivePresenter extends BaseSendPresenter<ReceiveView> implements ApClientListener {

    private ReceiveAdapter adapter;
    private Handler handler;
    /**
     * This field is static, so the last sender name set by message 399 is shared by every instance
     * and outlives this presenter.
     */
    private static String senderName = "";

    /**
     * Registering here means callbacks are accepted before onStart, but with no handler yet their
     * messages are dropped.
     */
    public ReceivePresenter(ReceiveAdapter adapter){
        this.context = AppContext.get();
        this.adapter = adapter;
        TransferCallbackManager.getInstance().addListener(this);
        TransferCallbackManager.getInstance().setWifiListener(this);
        SendManager.getInstance().addTaskListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh handler is built on each start with the current view, which it holds only
        // weakly, and the adapter.
        handler = new ReceiveHandler(adapter, view);
        // Each registration is removed and then added again, which covers both the first start
        // after the constructor and later restarts after onStop removed them.
        TransferCallbackManager.getInstance().removeListener(this);
        TransferCallbackManager.getInstance().addListener(this);
        TransferCallbackManager.getInstance().setWifiListener(this);
        SendManager.getInstance().removeTaskListener(this);
        SendManager.getInstance().addTaskListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the handler field below does not remove messages already queued on the old
        // handler, so those are still delivered to it after the adapter has been released.
        adapter.release();
        TransferCallbackManager.getInstance().removeListener(this);
        // The Wi-Fi listener is cleared after this presenter removes itself, so nothing from this
        // session stays registered once the screen stops.
        TransferCallbackManager.getInstance().clearWifiListener();
        SendManager.getInstance().removeTaskListener(this);

        if (handler != null)
            handler = null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTransferStart() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onProgressReport(int progress, long sentBytes, long totalBytes, float speed) {

    }

    @Override
    public void onConnected(FileMeta meta) {
        // Connection changes carry no payload, and case 103 shows the connected state with a null
        // argument.
        if (handler != null)
            handler.obtainMessage(103)
                    .sendToTarget();
    }

    @Override
    public void onDisconnected(FileMeta meta) {
        if (handler != null)
            handler.obtainMessage(104)
                    .sendToTarget();
    }


    @Override
    public void onTransferFinish() {
        // Like the connection callbacks, this one drops its message when there is no handler.
        Handler h = handler;
        if (h != null)
            h.obtainMessage(399).sendToTarget();
    }

    @Override
    public void onProgress(int progress, final long receivedBytes, final long totalBytes, final float speed) {
        // obj.size is the received byte count and obj.total the whole size; case 304 passes them
        // on in that order.
        BaseSendPresenter.ReceiveProgress obj = new BaseSendPresenter.ReceiveProgress();
        obj.size = receivedBytes;
        obj.total = totalBytes;
        obj.speed = speed;
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(304, obj));
    }

    @Override
    public void onTaskUpdate(ShareResult response) {
        // The handler receives a new ShareResult filled through copyFrom, not the caller's object.
        ShareResult finish = new ShareResult();
        finish.copyFrom(response);
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(306, finish));

        // The statistics event is sent even when no handler is attached and the message is
        // dropped.
        StatisticsQueue.getInstance().sendNormal("receive", "receive_all_finish", false);
    }

    @Override
    public void onFileStart(FileEntry entry) {
        TransferLogger.debug("Received one File Start="+entry.getDisplayName());
        if (handler != null) {
            Message msg = handler.obtainMessage(301, entry);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFileComplete(FileEntry entry) {
        TransferLogger.error("Received one File Finish="+entry.getDisplayName());
        // For a folder, only its direct children are scanned and nested subfolders are not; a
        // single file is scanned by its own path.
        if (entry.isDirectory) {
            for (File child : new File(entry.getPath()).listFiles())
                MediaScannerConnection.scanFile(context, new String[]{child.toString()}, null, null);
        } else
            MediaScannerConnection.scanFile(context, new String[]{new File(entry.getPath()).toString()}, null, null);

        // The icon is loaded and stored on the entry before message 302 is posted, so the adapter
        // is notified with the icon already set.
        if (entry.getFileType() == TransferDefs.FileType.APK) {
            String path = entry.getPath();
            // an app may arrive as a folder of split apks; use the base apk for the icon
            if(!TextUtils.isEmpty(path) && new File(path).isDirectory()){
                for (final File fileEntry : new File(path).listFiles()) {
                    if(fileEntry==null){
                        continue;
                    }
                    // The first child whose name contains "base" is used; if none matches, path
                    // stays the folder and the icon is requested for the folder itself.
                    if(!TextUtils.isEmpty(fileEntry.getName()) && fileEntry.getName().contains("base")){
                        path = fileEntry.getPath();
                        break;
                    }
                }
            }
            entry.icon = ApkInstaller.getInstance().getApkIcon(path);
            AppListManager.encodeIcon(entry.icon, entry);
        }

        // The handler is read once here and in the other transfer callbacks, and the message is
        // dropped when these callbacks arrive outside onStart and onStop.
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(302, entry));
    }

    @Override
    public void onFileCancel(FileEntry entry) {
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(307, entry));
    }

    @Override
    public void onFileError(FileEntry entry) {
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(305, entry));
    }

    @Override
    public void onFileProgress(FileEntry entry, int progress, long curFileReceivedBytes, long curFileTotalBytes) {
        TransferLogger.debug("Recv file="+entry.getDisplayName()+" Progress="+progress+" curFileReceivedBytes="+curFileReceivedBytes
        +" curFileTotalBytes="+curFileTotalBytes);
        // Only entry and progress are set, and case 303 reads nothing else.
        ReceiveProgress obj = new ReceiveProgress();
        obj.entry = entry;
        obj.progress = progress;
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(303, obj));
    }

    @Override
    public void onEntryStart(FileEntry entry) {
        TransferLogger.error("Send Start One File ="+entry.getDisplayName());
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(201, entry));
    }

    @Override
    public void onEntryFinished(FileEntry entry) {
        TransferLogger.error("Send Finish One File ="+entry.getDisplayName());
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(202, entry));
    }

    @Override
    public void onEntryProgress(FileEntry entry, int progress, long sendSize, long totalSize) {
        TransferLogger.debug("Send File="+entry.getPath()+" Progress="+progress+" sendSize="+sendSize
        +" totalSize="+totalSize);
        // size and total are filled here as well, but case 203 reads only entry and progress.
        ReceiveProgress obj = new ReceiveProgress();
        obj.entry = entry;
        obj.size = sendSize;
        obj.total = totalSize;
        obj.progress = progress;
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(203, obj));
    }

    @Override
    public void onEntryFailed(FileEntry entry) {
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(205, entry));
    }

    @Override
    public void onSendEnd(ShareResult response) {
        ShareResult finish = new ShareResult();
        finish.copyFrom(response);
        // isSend is the only field set differently from the receive-side copy made in
        // onTaskUpdate, and codes 206 and 306 both reach the same showResult call.
        finish.isSend = true;
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(206, finish));
    }

    @Override
    public void onEntryCancelled(FileEntry entry) {
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(207, entry));
    }


    /**
     * A static nested class keeps queued messages from holding the presenter. The view is held
     * weakly and may be gone, while the adapter is held strongly.
     */
    private static class ReceiveHandler extends Handler
    {
        private WeakReference<ReceiveView> viewRef;
        private ReceiveAdapter adapter;
        public ReceiveHandler(ReceiveAdapter adapter,ReceiveView view)
        {
            this.viewRef = new WeakReference<>(view);
            this.adapter = adapter;
        }

        // 1xx: connection, 2xx: sending, 3xx: receiving; send and receive share the same handling
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // view becomes null once it has been collected; the cases that touch it check for that
            // and skip only the view update.
            ReceiveView view = viewRef.get();

            switch (msg.what)
            {
                case 103:
                    if(view!=null)
                        view.showConnected(null);
                    break;
                case 104:
                    if(view!=null)
                        view.showDisconnected();
                    break;
                case 201:
                case 301:
                    FileEntry startEntry = (FileEntry) msg.obj;
                    TransferLogger.debug("============ReceivePresenter start file="+startEntry.getDisplayName());
                    if (adapter != null)
                        adapter.notifyTransStarted(startEntry);
                    break;
                case 202:
                case 302:
                    FileEntry finishEntry = (FileEntry) msg.obj;
                    TransferLogger.debug("============ReceivePresenter finish file="+finishEntry.getDisplayName());
                    if (finishEntry != null && adapter != null)
                        adapter.notifyTransFinished(finishEntry);
                    break;
                case 207:
                case 307:

                    TransferLogger.debug("=====================call back ui cancel send file");
                    FileEntry entry = (FileEntry) msg.obj;
                    if (entry != null &&adapter != null)
                        adapter.notifyCanceled(entry);
                    break;
                case 206:
                case 306:
                    ShareResult finish = (ShareResult) msg.obj;
                    if (finish != null && view != null) {
                        view.showResult(finish);
                    }
                    break;
                case 304:
                    ReceiveProgress obj = (ReceiveProgress) msg.obj;
                    if (obj != null && view != null) {
                        TransferLogger.debug("============ReceivePresenter update total obj.size="+obj.size+" total "+obj.total+" speed "+obj.speed);
                        view.updateTotalProgress(obj.size, obj.total, obj.speed);
                    }
                    break;
                case 203:
                case 303:
                    ReceiveProgress single = (ReceiveProgress) msg.obj;
                    TransferLogger.debug("============ReceivePresenter update progress="+single.progress);
                    if (adapter != null)
                    {
                        TransferLogger.debug("============222 ReceivePresenter update progress="+single.progress);
                        // The adapter is given progress against a maximum of 100, so progress is
                        // treated as a percentage: a value of 42 shows as 42 of 100.
                        adapter.updateProgress(single.entry, single.progress, 100);
                    }
                    break;
                case 205:
                case 305:
                    FileEntry failed = (FileEntry) msg.obj;
                    if (failed != null && adapter != null) {
                        TransferLogger.debug("============ReceivePresenter failed file="+failed.getDisplayName());
                        adapter.notifyTransFailed(failed);
                    }
                    break;
                case 399:
                    TransferLogger.error("====================onReceiveThumbnailFinish notify ui");
                    // The sender name is refreshed from ReceiveDataCenter on every 399, and the
                    // view switches to the receiving state before any rows are added.
                    senderName = ReceiveDataCenter.getInstance().getUsername();
                    if (view != null) {
                        view.showReceiving();
                        view.showSenderName(senderName);
                    }
                    // The grouped entries are wrapped with index 0 and the sender name. An empty
                    // grouping adds nothing; otherwise appendSession fills a new list, which is
                    // then appended to the adapter.
                    EntryGroup group = new EntryGroup(ReceiveDataCenter.getInstance().buildEntryGroups(), 0, senderName);
                    if (!group.getGroupedEntries().isEmpty()) {
                        ArrayList<AdapterItem> items = new ArrayList<>();
                        EntryCache.getInstance().appendSession(AppContext.get(), items, group, true);

                        adapter.appendItems(items);
                    }
                    break;
                default:
                    break;

            }

        }
    }

}
