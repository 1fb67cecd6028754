package com.cyvotor.easyshare.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.config.TransferItem;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.ui.activities.base.BaseReceiveActivity;
import com.cyvotor.easyshare.ui.entry.HotpotInfo;
import com.cyvotor.easyshare.ui.task.QrCodeTask;
import com.cyvotor.easyshare.ui.task.PasswordQrCodeTask;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApClientListener;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApStateListener;

/**
 * 接收方二维码窗口：开启热点，把热点名和密码（"ssid" 或 "ssid:password"）显示成二维码，发送方扫码连上之后
 * 进入ReceiveActivity。
 */
public class ReceiveQrcodeActivity extends BaseReceiveActivity implements View.OnClickListener,
        ApStateListener, ApClientListener {

    private ImageView qrcodeImage;
    private TextView creatingText;
    private TextView hotspotText;
    private TextView passwordText;
    private HotpotInfo hotpotInfo;
    private AsyncTask<Void, Void, Bitmap> qrcodeTask;
    /**
     * The hotspot callbacks arrive on the transfer threads; the views are touched only on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once a sender joined and ReceiveActivity was started, so the hotspot is left running.
     */
    private boolean receiveOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_qrcode);
        initViews();
        startHotspot();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.receive_qrcode_title);
        backIcon = (ImageView) findViewById(R.id.back);
        backIcon.setOnClickListener(this);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);
        creatingText = (TextView) findViewById(R.id.hotpot_create);
        hotspotText = (TextView) findViewById(R.id.hot_pot);
        passwordText = (TextView) findViewById(R.id.passward);
    }

    private void startHotspot() {
        TransferCallbackManager.getInstance().setWifiListener(this);
        TransferCallbackManager.getInstance().startHotspot(this, this);
    }

    @Override
    public void onServerReady(final TransferItem serverInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showHotspot(((TransferTask) serverInfo).displayName, serverInfo.tag);
            }
        });
    }

    @Override
    public void onServerFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongRes(R.string.connect_timeout);
                finish();
            }
        });
    }

    /**
     * The code holds the SSID alone when there is no password, else "ssid:password", the two
     * forms ScanActivity reads.
     */
    private void showHotspot(final String ssid, final String password) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        hotspotText.setText(String.format(getString(R.string.hot_pot), ssid));
        hotspotText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(password)) {
            passwordText.setText(String.format(getString(R.string.passward), password));
            passwordText.setVisibility(View.VISIBLE);
        }
        hotpotInfo = new HotpotInfo(ssid, password, null);
        ResultCallback<Bitmap> callback = new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                creatingText.setVisibility(View.GONE);
                qrcodeImage.setImageBitmap(bitmap);
                hotpotInfo = new HotpotInfo(ssid, password, bitmap);
            }
        };
        if (TextUtils.isEmpty(password)) {
            qrcodeTask = new QrCodeTask(ssid, callback);
        } else {
            qrcodeTask = new PasswordQrCodeTask(ssid, password, callback);
        }
        qrcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConnected(FileMeta client) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openReceive();
            }
        });
    }

    @Override
    public void onDisconnected(FileMeta client) {

    }

    private void openReceive() {
        if (receiveOpened || isFinishing()) {
            return;
        }
        receiveOpened = true;
        Intent intent = new Intent(this, ReceiveActivity.class);
        intent.putExtra(ReceiveActivity.EXTRA_HOTPOT_INFO, hotpotInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (qrcodeTask != null) {
            qrcodeTask.cancel(true);
        }
        TransferCallbackManager.getInstance().removeListener(this);
        TransferCallbackManager.getInstance().removeApStateListener(this);
        // Leaving before any sender joined closes the hotspot again; once ReceiveActivity took
        // over, it keeps the hotspot and the Wi-Fi listener.
        if (!receiveOpened) {
            TransferCallbackManager.getInstance().clearWifiListener();
            TransferCallbackManager.getInstance().release();
        }
    }
}
