/*
 * Runs the sender side of a transfer. It loads the files chosen for sending into a session list
 * and connects to the receiver's hotspot with the SSID and password that ScanActivity passes as
 * intent extras. While connecting, it shows a simulated progress ring. The SendPresenter is
 * created in setupAdapter once the first entries arrive, and it reports back through the SendView
 * callbacks (showConnected, showTotalProgress, showSendFinish, showConnectFail, showDisconnected).
 * canDisconnect stays true until the connection finishes, drops or fails, and it picks the wording
 * of the leave dialog. That dialog's onPositive tears down the cache, the receive center and
 * SendManager before finishing.
 */
package com.cyvotor.easyshare.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.datatransfer.ReceiveDataCenter;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.service.TransferService;
import com.cyvotor.easyshare.ui.activities.actions.ThrottledClickListener;
import com.cyvotor.easyshare.ui.activities.base.BaseTransferActivity;
import com.cyvotor.easyshare.ui.adapter.TransferListAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.dialog.DialogCallback;
import com.cyvotor.easyshare.ui.entry.EntryGroup;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.FileThumbnail;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.presenter.SendPresenter;
import com.cyvotor.easyshare.ui.presenter.WifiStateMonitor;
import com.cyvotor.easyshare.ui.view.SendView;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;
import com.cyvotor.easyshare.ui.view.customview.WaveView;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.pref.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sender窗口，负责与对方连接，并在连接好之后发送文件。
 */
public class SendActivity extends BaseTransferActivity implements View.OnClickListener,
        DialogCallback, SendView {
    /**
     * Static flag, true from onCreate until onDestroy, so other code can check whether a send
     * screen exists without holding a reference to it.
     */
    public static boolean isSending = false;
    private ImageView photoView;
    /**
     * Created only on the first setupAdapter call and null before any entries have loaded, so code
     * that may run earlier has to check it.
     */
    private SendPresenter connectPresenter;
    private TransferListAdapter adapter;
    private String password;
    private String ssid;

    private RelativeLayout connectLayout2;
    private RelativeLayout sendLayout2;
    private WaveView waveView2;
    private Timer progressTimer;
    private ProgressTimerTask progressTask;
    private CircleProgressBar progressBar;
    private WifiStateMonitor wifiStateMonitor;
    /**
     * The session built on the latest onEntriesLoaded; showConnected renames it after the
     * receiver.
     */
    private EntryGroup transferEntry;

    //尚未建立连接时为true
    private boolean canDisconnect = true;

    // onCreate方法只在新建Activity时被调用。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_list);
        StatisticsQueue.getInstance().sendNormal("send", "send_start_connect", false);
        isSending = true;
        initViews();
        //这里进行连接准备工作
        initConnection();
        // Reports 1 to TransferService here and -1 in onDestroy, so the two calls bracket this
        // screen's lifetime.
        TransferService.notifyTransferring(this, 1);
    }

    /**
     * 视图已在initViews中初始化，这里只需重置连接状态
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new intent for an existing instance. A negative scan_type is ignored. A value
        // of 0, also the default when the extra is missing, shows the result again and reloads the
        // cached entries with connected set to true. Any other value, such as the 1 that
        // openScanner routes through ScanActivity, closes the dialog, returns to the connecting
        // layout, reconnects with the new credentials and restarts the progress ring.
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        int scanType = intent.getIntExtra("scan_type", 0);
        if (scanType < 0) {
            return;
        }
        // Back to the pre-connection state, so leaving again uses the disconnect wording in
        // onBackPressed.
        canDisconnect = true;
        updateButtons(isReady);
        if (scanType == 0) {
            showTransferResult(false, totalBytes);
            loadEntries(EntryCache.getInstance().groupByType(), true, 1);
        } else {
            closeConfirmDialog();
            setReady(false);
            applyIntentExtras(intent);
            startProgressTimer();
        }
    }

    /**
     * Stores the hotspot credentials and starts the connection, with reconnect becoming the
     * presenter's sendStarted flag. Before setupAdapter has created the presenter, this only
     * stores the fields, which is why setupAdapter calls it again with getIntent() right after
     * creating one.
     */
    private void applyIntentExtras(Intent intent) {
        password = intent.getStringExtra("password");
        ssid = intent.getStringExtra("ssid");
        boolean reconnect = intent.getBooleanExtra("reconnect", false);
        if (connectPresenter != null) {
            connectPresenter.sendStarted = reconnect;
            connectPresenter.connectToDevice(ssid, password);
        }
    }

    /**
     * 设置Adapter的数据，展示文件列表
     */
    private void setupAdapter(List<AdapterItem> items) {
        // The first call builds the adapter from every cached session, then creates, attaches and
        // starts the presenter and connects. Later calls only append the new items. Since
        // onEntriesLoaded returns early when there are no entries, no presenter exists and no
        // connection starts until at least one entry has loaded.
        if (adapter != null) {
            adapter.appendItems(items);
        } else {
            adapter = new TransferListAdapter(this, EntryCache.getInstance().buildElements(getBaseContext(), EntryCache.getInstance().getSessions()), recycleList);
            recycleList.setAdapter(adapter);
            recycleList.setLayoutManager(gridLayoutManager);
            connectPresenter = new SendPresenter(this, adapter);
            connectPresenter.attachView(this);
            connectPresenter.onStart();
            applyIntentExtras(getIntent());
        }
    }

    /**
     * 准备好发送的文件列表Session，并更新文件列表数据。
     */
    @Override
    public void onEntriesLoaded(LongSparseArray<List<? extends FileEntry>> entries,
                                boolean connected, int createType, long totalBytes) {
        // Null or empty results are dropped, leaving the list and presenter as they are.
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Stays empty on the first load, because the presenter is created only afterwards in
        // setupAdapter.
        String remoteAddress = "";
        if (connectPresenter != null) {
            remoteAddress = connectPresenter.getRemoteAddress();
        }
        // The group is added to the shared EntryCache before setupAdapter runs, so the first
        // adapter, built from getSessions(), already contains it.
        transferEntry = new EntryGroup(entries, 1, remoteAddress,
                EntryCache.getInstance().copyEntries());
        //这里增加Session
        EntryCache.getInstance().addSession(transferEntry);
        List<AdapterItem> elements = new ArrayList<>();
        EntryCache.getInstance().appendSession(getBaseContext(), elements, transferEntry, connected);
        setupAdapter(elements);
        showTransferResult(false, this.totalBytes);
    }


    /**
     * Simulated progress. The ring restarts at 0 and a timer adds 1 every 300 ms up to 90, so it
     * reaches 90 after 90 ticks, about 27 seconds. showTotalProgress passes actual byte counts to
     * updateProgress instead.
     */
    private void startProgressTimer() {
        progressBar.setProgress(0);
        progressBar.setStatus(CircleProgressBar.ProgressState.Loading);
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSending = false;
        // 释放
        if (connectPresenter != null) {
            connectPresenter.onDestroy();
        }
        if (waveView2 != null) {
            waveView2.stopWave();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (wifiStateMonitor != null) {
            wifiStateMonitor.release();
        }
        if (adapter != null) {
            adapter.detach();
        }

        TransferService.notifyTransferring(this, -1);
    }


    /**
     * 连接准备工作。
     */
    private void initConnection() {
        // 加载待发送的文件
        loadEntries(EntryCache.getInstance().groupByType(), false, 1);

        wifiStateMonitor = new WifiStateMonitor(this, this);
        // 延时更新进度条。
        startProgressTimer();

        // 注册传输回调
        TransferCallbackManager.getInstance().registerCallbacks();
    }

    /**
     * 刷新传输进度。
     */
    @Override
    public void showTotalProgress(long sentBytes, long totalBytes, float speed) {
        updateProgress(sentBytes, totalBytes, speed);
    }

    /**
     * 连接成功后展示传输结果。
     */
    @Override
    public void showSendFinish(ShareResult result) {
        // Keeps the result for the base class and switches off the pre-connection wording. It
        // shows the result's byte total or, when the result is null, the totalBytes field.
        transferResult = result;
        canDisconnect = false;
        if (result != null) {
            showTransferResult(true, result.totalBytes);
        } else {
            showTransferResult(true, totalBytes);
        }
    }

    @Override
    public void showDisconnected() {
        // isReady and updateButtons(true) put the screen back into its ready state after a passive
        // disconnect.
        canDisconnect = false;
        isReady = true;
        StatisticsQueue.getInstance().sendNormal("send", "send_disconnect_passive", false);
        Toast.makeText(this, R.string.disconnect, Toast.LENGTH_LONG).show();
        updateButtons(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshStatusText();
        }
    }

    @Override
    public void showConnectFail(int errorCode) {
        // canDisconnect is cleared even when the activity is already finishing; the timers, toast
        // and dialog only run after that check.
        canDisconnect = false;
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        // Only error code 261 gets the connect-timeout toast, shown with the application context;
        // other codes go straight to the dialog.
        if (errorCode == 261) {
            Toast.makeText(TransferApplication.getInstance(), TransferApplication.getInstance().getString(R.string.connect_timeout), Toast.LENGTH_LONG).show();
        }
        StatisticsQueue.getInstance().sendNormal("send",
                "send_disconnect_passive", false);
        StatisticsQueue.getInstance().sendNormal("send",
                "send_disconnect_show", false);
        showConfirmDialog(new DialogCallback() {
            @Override
            public void onPositive() {
                // Entries are fully released if sending had become ready; otherwise only the
                // sessions are cleared. Then the screen closes.
                if (connectPresenter != null && connectPresenter.sendReady) {
                    EntryCache.getInstance().releaseAll();
                } else {
                    EntryCache.getInstance().clearSessions();
                }
                if (confirmDialog != null) {
                    confirmDialog.close();
                }
                finish();
            }

            @Override
            public void onNegative() {
                // The negative choice keeps the screen and calls checkCameraPermission.
                checkCameraPermission();
            }
        }, getString(R.string.disconnect), 1);
    }

    public void onStorageNotEnough() {
        // Shows a storage warning and closes the screen.
        ToastUtils.showLongRes(R.string.txt_storage_not_enough);
        finish();
    }

    /**
     * Runs on the Timer thread every 300 ms. When progress reaches 90, it cancels both the timer
     * and itself, so the ring holds at 90.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            int progress = progressBar.getProgress();
            if (progress < 90) {
                progressBar.setProgress(++progress);
            } else {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                if (progressTask != null) {
                    progressTask.cancel();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        connectLayout2 = (RelativeLayout) findViewById(R.id.rl_conn);
        sendLayout2 = (RelativeLayout) findViewById(R.id.rl_send);
        // Starts in the connecting layout; setReady(true) later swaps to the sending layout.
        connectLayout2.setVisibility(View.VISIBLE);
        sendLayout2.setVisibility(View.GONE);
        continueButton.setOnClickListener(this);
        // Throttled against repeated taps. It marks the send as started and opens the scanner in
        // reconnect mode.
        reconnectButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick() {
                connectPresenter.sendStarted = true;
                StatisticsQueue.getInstance().sendNormal("send", "send_reconnect", false);
                openScanner();
            }
        });

        centerTitle.setText(R.string.connecting_title);
        backButton.setOnClickListener(this);

        waveView2 = (WaveView) findViewById(R.id.waveView);
        waveView2.startWave();
        photoView = (ImageView) findViewById(R.id.photo);
        loadUserPhoto();

        // Each item's layoutType is used as its span count, so the adapter decides how many grid
        // columns an item covers; with no items, every position spans 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()) {
                    return 1;
                }
                return adapter.getItems().get(position).layoutType;
            }
        });
        progressBar = (CircleProgressBar) findViewById(R.id.cp_progress);
    }

    private void loadUserPhoto() {
        // Reads the profile thumbnail stored under user_info and loads it with Glide, showing a
        // 10%-size thumbnail first.
        FileThumbnail thumbnail = SharedPrefs.getObject("user_info");
        Glide.with(getBaseContext()).load(thumbnail.getUriString()).thumbnail(0.1f).into(photoView);
    }

    @Override
    public void onClick(View view) {
        // Back asks for confirmation via onBackPressed; continue_send logs an event and opens
        // TransferMainActivity.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.continue_send:
                StatisticsQueue.getInstance().sendNormal("send", "send_again", false);
                openTransferMain();
                break;
            default:
                break;
        }
    }

    @Override
    protected void openScanner() {
        // scan_type 1 and reconnect true pass through ScanActivity unchanged and come back with
        // the scanned credentials, selecting the reconnect branch of onNewIntent.
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("scan_type", 1);
        intent.putExtra("reconnect", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Both wordings use this activity as the dialog callback, so onPositive or onNegative
        // below handles the answer; only the pre-connection case logs the show event.
        if (canDisconnect) {
            StatisticsQueue.getInstance().sendNormal("send", "send_disconnect_show", false);
            showConfirmDialog(this, getString(R.string.normal_dialog_disconnect), 0);
        } else {
            showConfirmDialog(this, getString(R.string.normal_dialog_disconnect_conform), 0);
        }
    }

    @Override
    public void showConnected(String remoteName) {
        // The session title is replaced only by a non-empty name, but the header is formatted with
        // remoteName as given.
        if (transferEntry != null && !TextUtils.isEmpty(remoteName)) {
            transferEntry.setTitle(remoteName);
        }
        String nameText = String.format(getString(R.string.send_to), remoteName);
        centerTitle.setText(nameText);
    }

    @Override
    public void onPositive() {
        if (canDisconnect) {
            StatisticsQueue.getInstance().sendNormal("send", "send_disconnect", false);
        }
        // Leaving for good: entries are released if sending was ready, otherwise only sessions are
        // cleared. The receive center is then reset and SendManager shut down before finishing.
        if (connectPresenter != null && connectPresenter.sendReady) {
            EntryCache.getInstance().releaseAll();
        } else {
            EntryCache.getInstance().clearSessions();
        }
        if (confirmDialog != null) {
            confirmDialog.close();
        }
        ReceiveDataCenter.getInstance().reset();
        SendManager.getInstance().shutdown();
        finish();
    }

    @Override
    public void onNegative() {
        // Keeps the screen and closes the dialog; the continue event is logged only before a
        // connection.
        if (canDisconnect) {
            StatisticsQueue.getInstance().sendNormal("send", "send_disconnect_send_continue", false);
        }
        confirmDialog.close();
    }

    /**
     * Left empty, so Wi-Fi state reports have no effect on this screen.
     */
    @Override
    public void onWifiStateChanged(int state) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void close() {

    }

    @Override
    public void setReady(boolean sending) {
        // setReady(true) means sending: isReady becomes false, the buttons are updated and the
        // sending layout is shown. setReady(false), as onNewIntent uses it, sets isReady true and
        // shows the connecting layout without touching the buttons.
        isReady = !sending;
        if (sending) {
            updateButtons(false);
        }
        connectLayout2.setVisibility(sending ? View.GONE : View.VISIBLE);
        sendLayout2.setVisibility(sending ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void refreshList() {

    }

    private void openTransferMain() {
        Intent intent = new Intent(this, TransferMainActivity.class);
        intent.putExtra("start_main", 1);
        startActivity(intent);
    }

    /**
     * 关闭确认对话框
     */
    private void closeConfirmDialog() {
        // Null-safe close used before reconnecting, since the dialog may never have been shown.
        if (confirmDialog != null) {
            confirmDialog.close();
        }
    }
}
