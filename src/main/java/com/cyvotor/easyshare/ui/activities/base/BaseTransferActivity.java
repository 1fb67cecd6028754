/*
 * Holds the views and helpers shared by transfer screens: subclasses call initViews after setting
 * a layout that has the looked-up ids, then drive the progress bar, speed text, buttons and result
 * images through updateProgress, showTransferResult and updateButtons. File sizes are summed on a
 * background SizeCalcTask whose result arrives through the onEntriesLoaded hook. The screen is
 * kept on, and on destroy the stored transferResult is handed to EntryCache listeners.
 */
package com.cyvotor.easyshare.ui.activities.base;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.ScanActivity;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.dialog.ConfirmDialog;
import com.cyvotor.easyshare.ui.dialog.DialogCallback;
import com.cyvotor.easyshare.ui.dialog.DisconnectDialog;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.presenter.WifiStateMonitor;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.ui.task.SizeCalcTask;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;
import com.cyvotor.easyshare.ui.view.customview.WaveView;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.framework.utils.permission.PermissionChecks;

import java.util.List;

public class BaseTransferActivity extends BaseActivity implements WifiStateMonitor.WifiStateListener {
    protected TextView centerTitle;
    protected ImageView backButton;
    protected RecyclerView recycleList;
    protected GridLayoutManager gridLayoutManager;
    protected TextView totalSizeText;
    protected TextView speedText;
    protected ProgressBar transferProgressBar;
    protected RelativeLayout connectLayout;
    protected RelativeLayout sendLayout;
    protected Button continueButton;
    protected Button reconnectButton;
    /**
     * Not assigned in this class; whatever a subclass stores before onDestroy is what EntryCache
     * listeners receive, possibly null.
     */
    public ShareResult transferResult;
    protected ImageView successImage;
    protected ImageView speedImage;

    protected CircleProgressBar progressCircle;

    protected ConfirmDialog confirmDialog;
    protected DisconnectDialog disconnectDialog;
    /**
     * Set by markStopped and never cleared in this class.
     */
    public boolean stopped;
    protected boolean isReady = false;
    protected WaveView waveView;
    protected ImageView photoImage;
    /**
     * Last total passed to updateProgress; showProgressResult reuses it to show the size with the
     * success images hidden.
     */
    protected long totalBytes = 0;

    /**
     * Must run after setContentView with a layout containing every id looked up here, since the
     * toolbar title and wave view are used at once. The grid manager is only created, four columns
     * wide, and is not attached to recycleList here.
     */
    protected void initViews() {
        connectLayout = findViewById(R.id.rl_conn);
        sendLayout = findViewById(R.id.rl_send);
        continueButton = findViewById(R.id.continue_send);
        reconnectButton = findViewById(R.id.reconnect);
        speedImage = findViewById(R.id.speed_img);
        successImage = findViewById(R.id.success_img);
        totalSizeText = findViewById(R.id.total_size);
        transferProgressBar = findViewById(R.id.transfer_progress_bar);
        speedText = findViewById(R.id.speed_text);
        recycleList = findViewById(R.id.recycle_list);

        centerTitle = findViewById(R.id.toolbar_center_title);
        centerTitle.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.toolbar_title)).setVisibility(View.GONE);
        backButton = findViewById(R.id.back);
        gridLayoutManager = new GridLayoutManager(getBaseContext(), 4, GridLayoutManager.VERTICAL, false);
        waveView = findViewById(R.id.waveView);
        waveView.startWave();
        photoImage = findViewById(R.id.photo);
        progressCircle = findViewById(R.id.cp_progress);
    }

    /**
     * Holds the most recent size calculation so a new request or onDestroy can cancel it.
     */
    public SizeCalcTask loadTask;

    /**
     * Only a still-running earlier task is cancelled before the new one starts; checked and
     * fileType never reach the task and are passed unchanged, with the computed size map and
     * total, to onEntriesLoaded.
     */
    public void loadEntries(LongSparseArray<List<? extends FileEntry>> entryMap, final boolean checked, final int fileType) {

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new SizeCalcTask(entryMap, new ResultCallback<SizeCalcTask.SizeResult>() {
            @Override
            public void onResult(SizeCalcTask.SizeResult result) {
                onEntriesLoaded(result.sizeMap, checked, fileType, result.totalSize);
            }
        });
        // THREAD_POOL_EXECUTOR lets the calculation run in parallel instead of queuing behind
        // other AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so the screen does not time out
        // during a transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Hook for subclasses; receives the task's size map and total size on completion.
     */
    public void onEntriesLoaded(LongSparseArray<List<? extends FileEntry>> entryMap, boolean checked, int fileType, long totalSize) {

    }

    protected void updateProgress(long transferred, long total, float speed) {
        this.totalBytes = total;
        String size = getResources().getString(R.string.transfer_size) + " " + FileSizeFormatter.formatSize(transferred);
        totalSizeText.setText(size);
        // Percent of the total done: 512 of 2048 bytes gives 0.25 * 100 = 25.
        transferProgressBar.setProgress((int) (transferred / (double) total * 100));


        // A speed of zero or less leaves the previous speed text in place.
        if (speed > 0) {
            speedText.setText(getString(R.string.txt_mb_per_second, String.valueOf(speed)));
        }
    }

    public void markStopped() {
        this.stopped = true;
    }

    protected void showConfirmDialog(DialogCallback callback, String msg, int type) {

        // At most one confirm dialog is shown; a request made while one is visible is dropped, not
        // queued.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.configure(callback, msg, type, this);
        confirmDialog.show();

    }


    @Override
    public void onWifiStateChanged(int state) {

    }

    @Override
    public void onApStateChanged(int state) {

    }

    @Override
    public void onBluetoothStateChanged(int state) {

    }

    public void checkCameraPermission() {
        if (PermissionChecks.hasPermission(Manifest.permission.CAMERA)) {
            openScanner();
        } else {
            // Request code 1002 is matched in onRequestPermissionsResult, which then opens the
            // scanner.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permissionCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(permissionCode, permissions, grantResults);

        switch (permissionCode) {
            case 1002:
                openScanner();
                break;
        }
    }

    protected void openScanner() {
        Intent intent = new Intent(this, ScanActivity.class);

        intent.putExtra("scan_type", 1);
        startActivity(intent);

    }

    protected void showTransferResult(boolean success, long totalBytes) {
        // Both images follow the success flag, while the size text is always replaced with the
        // formatted total.
        successImage.setVisibility(success ? View.VISIBLE : View.GONE);
        speedImage.setVisibility(success ? View.VISIBLE : View.GONE);
        String totalSize = FileSizeFormatter.formatResultSize(totalBytes);
        totalSizeText.setText(totalSize);
    }

    public void showProgressResult() {
        showTransferResult(false, totalBytes);
    }

    /**
     * Exactly one of the two buttons is visible: true shows reconnect, false shows continue.
     */
    public void updateButtons(boolean showSendFile) {
        continueButton.setVisibility(showSendFile ? View.GONE : View.VISIBLE);
        reconnectButton.setVisibility(!showSendFile ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the size task in any state; cancelling a task that has already finished has no
        // effect.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The home screen below shows the result of the transfer this screen ran.
        EntryCache.getInstance().notifyListeners(transferResult);
    }
}
