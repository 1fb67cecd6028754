package com.cyvotor.easyshare.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.service.TransferService;
import com.cyvotor.easyshare.ui.activities.base.BaseTransferActivity;
import com.cyvotor.easyshare.ui.adapter.ReceiveAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.dialog.DialogCallback;
import com.cyvotor.easyshare.ui.dialog.DisconnectDialog;
import com.cyvotor.easyshare.ui.entry.EntryGroup;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.HotpotInfo;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.presenter.ReceivePresenter;
import com.cyvotor.easyshare.ui.view.ReceiveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver窗口：发送方连上热点后展示接收的文件列表和进度，也可以把选好的文件发回给对方。
 */
public class ReceiveActivity extends BaseTransferActivity implements View.OnClickListener,
        DialogCallback, ReceiveView {
    /**
     * Global flag that is true from onCreate until onDestroy of a ReceiveActivity.
     */
    public static boolean isActive = false;
    /**
     * Intent extra with the HotpotInfo (ssid, password and QR code) of the hotspot being served.
     */
    public static final String EXTRA_HOTPOT_INFO = "hotpot_info";

    private ReceivePresenter receivePresenter;
    private ReceiveAdapter adapter;
    private HotpotInfo hotpotInfo;
    private String senderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_list);
        isActive = true;
        hotpotInfo = getIntent().getParcelableExtra(EXTRA_HOTPOT_INFO);
        initViews();
        initReceive();
        TransferService.notifyTransferring(this, 1);
    }

    /**
     * Started again from TransferMainActivity (start_main 0) after the user chose files to send
     * back: those files go to the connected sender as a new session.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        showTransferResult(false, totalBytes);
        loadEntries(EntryCache.getInstance().groupByType(), true, 1);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The sender is already connected when this screen opens, so the progress part shows
        // instead of the connecting animation.
        connectLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.VISIBLE);
        waveView.stopWave();
        centerTitle.setText(R.string.txt_connected);
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()) {
                    return 1;
                }
                return adapter.getItems().get(position).layoutType;
            }
        });
    }

    /**
     * The list starts empty; the presenter adds the sender's files once their thumbnails arrive.
     */
    private void initReceive() {
        adapter = new ReceiveAdapter(getBaseContext(), new ArrayList<AdapterItem>(), 0, recycleList);
        recycleList.setAdapter(adapter);
        recycleList.setLayoutManager(gridLayoutManager);
        receivePresenter = new ReceivePresenter(adapter);
        receivePresenter.attachView(this);
        receivePresenter.onStart();
        // The sender's file list may have arrived before this screen registered; the presenter
        // then shows what is waiting (ReceiveDataCenter hands each list over only once).
        receivePresenter.onTransferFinish();
    }

    /**
     * 准备好发回给对方的文件列表Session，并追加到列表。
     */
    @Override
    public void onEntriesLoaded(LongSparseArray<List<? extends FileEntry>> entries,
                                boolean connected, int createType, long totalBytes) {
        if (entries == null || entries.size() == 0) {
            return;
        }
        EntryGroup transferEntry = new EntryGroup(entries, 1, senderName,
                EntryCache.getInstance().copyEntries());
        EntryCache.getInstance().addSession(transferEntry);
        List<AdapterItem> elements = new ArrayList<>();
        EntryCache.getInstance().appendSession(getBaseContext(), elements, transferEntry, connected);
        adapter.appendItems(elements);
        showTransferResult(false, this.totalBytes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshStatusText();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        if (receivePresenter != null) {
            receivePresenter.onStop();
            receivePresenter.onDestroy();
        }
        if (adapter != null) {
            adapter.detach();
        }
        TransferService.notifyTransferring(this, -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.continue_send:
                openTransferMain();
                break;
            case R.id.reconnect:
                showHotpotDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog(this, getString(R.string.normal_dialog_disconnect), 0);
    }

    @Override
    public void onPositive() {
        EntryCache.getInstance().clearSessions();
        if (confirmDialog != null) {
            confirmDialog.close();
        }
        // Releasing the callback manager also resets the received data and closes the hotspot.
        TransferCallbackManager.getInstance().release();
        SendManager.getInstance().shutdown();
        finish();
    }

    @Override
    public void onNegative() {
        confirmDialog.close();
    }

    /**
     * Shows the hotspot name, password and QR code, so the sender can scan again and reconnect.
     */
    private void showHotpotDialog() {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            return;
        }
        disconnectDialog = new DisconnectDialog(this);
        disconnectDialog.configure(hotpotInfo != null ? 1 : 0, this);
        disconnectDialog.setHasInfo(hotpotInfo != null);
        disconnectDialog.setInfo(hotpotInfo);
        disconnectDialog.show();
    }

    /**
     * Opens the home screen to choose files that go back to the sender (start_main 0 returns
     * here).
     */
    private void openTransferMain() {
        Intent intent = new Intent(this, TransferMainActivity.class);
        intent.putExtra("start_main", 0);
        startActivity(intent);
    }

    @Override
    public void showConnected(FileMeta meta) {
        centerTitle.setText(R.string.txt_connected);
        updateButtons(false);
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
    }

    @Override
    public void showResult(ShareResult state) {
        transferResult = state;
        showTransferResult(true, state.totalBytes);
        updateButtons(false);
    }

    @Override
    public void showSenderName(String name) {
        senderName = name;
        if (!TextUtils.isEmpty(name)) {
            centerTitle.setText(String.format(getString(R.string.receive_from), name));
        }
    }

    @Override
    public void showReceiving() {
        connectLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisconnected() {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        Toast.makeText(this, R.string.disconnect, Toast.LENGTH_LONG).show();
        updateButtons(true);
        showHotpotDialog();
    }

    @Override
    public void updateTotalProgress(long size, long total, float speed) {
        updateProgress(size, total, speed);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadFinished() {

    }
}
