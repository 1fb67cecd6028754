/*
 * Scans a QR code whose text holds a hotspot SSID and an optional password, then hands both to
 * SendActivity together with the scan_type and reconnect extras it received. A static Timer ticks
 * every 10 seconds. Once more than 30 seconds pass with no decoded result, it posts to a
 * main-thread Handler that stops the timer and shows a timeout toast. The camera starts in onStart
 * and stops in onStop. If the camera fails to open, a dialog points the user to the app settings.
 */
package com.cyvotor.easyshare.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.framework.utils.log.Logger;
import com.cyvotor.framework.utils.settings.AppSettingsOpener;

import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String logTag = "ScanActivity";

    private ZXingView zxingView;
    private AlertDialog cameraErrorDialog;
    //表示是否重连，是否从transfer跳转而来。
    private int scanType;
    /**
     * Read from the launching intent and forwarded unchanged to SendActivity in startSendActivity.
     */
    private boolean reconnect = false;

    private TextView shareEntranceText;
    /**
     * Static, so every instance shares it. startTimeoutTimer and onDestroy cancel any previous
     * timer, and the static handler class can stop it without an activity reference.
     */
    private static Timer timeoutTimer;
    private ScanTimeoutHandler timeoutHandler;
    /**
     * Set by the first decode callback, whether or not the code is valid; once it is true, timer
     * ticks no longer post a timeout.
     */
    private boolean scanFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to 0 and false when the intent lacks them.
            scanType = intent.getIntExtra("scan_type", 0);
            reconnect = intent.getBooleanExtra("reconnect", false);
        }
        StatisticsQueue.getInstance().sendNormal("send", "send_scan_qrcode", false);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        zxingView = findViewById(R.id.zxingview);
        shareEntranceText = findViewById(R.id.share_entrance_tv);
        shareEntranceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsQueue.getInstance().sendNormal("share",
                        "share_click_invite", false);
                ServerPrefs.markInviteFriend();
                Intent intent = new Intent(ScanActivity.this, ShareActivity.class);
                startActivity(intent);
            }
        });
        zxingView.setDelegate(this);

        // The timeout clock starts when the screen is created, not when the camera starts in
        // onStart.
        startTimeoutTimer();
    }

    private void startTimeoutTimer() {
        // The field is static, so a timer left running by an earlier instance is cancelled before
        // a new one replaces it.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        scanFinished = false;
        timeoutTimer = new Timer();
        // The Handler is created here on the main thread, so a message posted from the timer
        // thread is handled there and the toast can be shown.
        timeoutHandler = new ScanTimeoutHandler();
        final long startTime = System.currentTimeMillis();
        // The first tick runs at 0 and then every 10 s. Because the check is a strict > 30000 ms,
        // the timeout posts at the tick near 30 s or at the one at 40 s, and the handler's cancel
        // then stops further ticks.
        timeoutTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 30 * 1000
                        && !scanFinished) {

                    Message msg = new Message();
                    msg.what = ScanTimeoutHandler.MSG_SCAN_TIMEOUT;
                    timeoutHandler.sendMessage(msg);
                }

            }
        }, 0, 10 * 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera and spotting run only while the screen is visible; onStop releases the camera.
        zxingView.startCamera();
        zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the scanner view and cancels the shared timer, so no timeout toast appears after
        // the screen is gone.
        zxingView.onDestroy();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onDestroy();

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Marked before any validation, so even a rejected code stops the timeout.
        scanFinished = true;
        // Null or empty text only shows a toast and returns.
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showLongRes(R.string.txt_qrcode_not_correct);
            return;
        }
        String mSSID;
        String mPassword = "";
        // Splits on ':'. "net:pw" gives SSID net and password pw. "net" gives SSID net and an
        // empty password. "a:b:c" has three parts, so the SSID is a and the password stays empty.
        final String[] split = result.split(":");
        if (split.length == 2) {
            mSSID = split[0];
            mPassword = split[1];
        } else {
            mSSID = split[0];
        }
        if (!WifiApFactory.isValidSsid(mSSID)) {
            ToastUtils.showLongRes(R.string.txt_qrcode_not_correct);
            // Restarts spotting, so the user can try another code on the same screen.
            zxingView.startSpot();
            return;
        }
        Logger.logWithTag("zhangsan", "onScanQRCodeSuccess mSSID=" + mSSID);
        // 通过result数据连接上热点，然后进行文件传输
        startSendActivity(mPassword, mSSID);
        // Finishing removes the scanner, so it is not left beneath SendActivity.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    /**
     * Carries the scanned SSID and password plus the original scan_type and reconnect;
     * SendActivity reads them in applyIntentExtras and onNewIntent.
     */
    private void startSendActivity(String mPassword, String mSSID) {
        Intent intent = new Intent(getApplicationContext(), SendActivity.class);
        intent.putExtra("password", mPassword);
        intent.putExtra("ssid", mSSID);
        intent.putExtra("reconnect", reconnect);
        intent.putExtra("scan_type", scanType);
        startActivity(intent);
    }

    /**
     * 相机打开失败时，提示用户去授权
     */
    private void showCameraErrorDialog() {
        // Built once and reused on any later camera error.
        if (cameraErrorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(R.string.txt_camera_open_failed);
            builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.txt_grant_immediately, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppSettingsOpener.open(ScanActivity.this);
                }
            });
            cameraErrorDialog = builder.create();
            // Non-cancelable overrides the builder's setting, so back or outside taps do not
            // dismiss the dialog. The user must either cancel, which finishes this screen, or
            // grant access in settings.
            cameraErrorDialog.setCancelable(false);
        }
        cameraErrorDialog.show();
    }

    @Override
    public void onScanQRCodeOpenCameraError(Exception e) {
        Log.e(logTag, "打开相机出错:" + e.getMessage());
        showCameraErrorDialog();
    }


    /**
     * Static nested class, so it holds no activity reference; it stops the static timer field and
     * uses the application context for the toast.
     */
    private static class ScanTimeoutHandler extends Handler {
        static final int MSG_SCAN_TIMEOUT = 10001;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCAN_TIMEOUT) {
                // Cancelling here ends the repeating ticks after the first timeout message.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                /**
                 * 展示Toast
                 */
                Toast.makeText(
                        TransferApplication.getInstance(),
                        TransferApplication.getInstance().getString(R.string.txt_scan_timeout),
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
