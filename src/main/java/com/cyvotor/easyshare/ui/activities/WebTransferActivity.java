package com.cyvotor.easyshare.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.sdk.wifi.WifiApAdmin;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.wifi.apk.ApkDownloadHandler;

import java.io.IOException;

/**
 * Shares the app over Wi-Fi to a browser: while the screen is open, a small web server on this
 * phone's hotspot address answers every request with the app's APK, and the address to open is
 * shown. Closing the screen stops the server.
 */
public class WebTransferActivity extends BaseActivity implements View.OnClickListener {

    private static final int PORT = 8080;

    private TextView addressText;
    private ApkDownloadHandler apkServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_transfer_connect_wifi);
        initViews();
        initData();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.share_via_wifi);
        backIcon = (ImageView) findViewById(R.id.back);
        backIcon.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.web_address);
    }

    /**
     * The address is the hotspot owner's own one (the easyshare.host setting can point it at
     * 127.0.0.1).
     */
    private void initData() {
        String host = WifiApAdmin.getLocalIpAddress();
        apkServer = new ApkDownloadHandler(host, PORT);
        try {
            apkServer.start();
            addressText.setText("http://" + host + ":" + apkServer.getListeningPort());
        } catch (IOException e) {
            e.printStackTrace();
            apkServer = null;
            addressText.setText(R.string.network_loading_error);
        }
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
        if (apkServer != null) {
            apkServer.stop();
            apkServer = null;
        }
    }
}
