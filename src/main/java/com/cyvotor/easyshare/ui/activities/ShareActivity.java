/*
 * Shows the invite screen with three sharing choices and a back button. Each tap logs an invite
 * analytics event, then opens a Bluetooth dialog, WebTransferActivity for Wi-Fi sharing, or a
 * share-channel dialog.
 */
package com.cyvotor.easyshare.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.share.ShareChannelDialog;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.ui.dialog.BluetoothConnectDialog;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView toolbarTitle;
    private View bluetoothShareView;
    private View wifiShareView;
    private View shareMoreView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_transfer);
        initViews();

        // Logs the invite-shown event once per creation of the screen.
        StatisticsQueue.getInstance().sendNormal("invite",
                "invite_show", false);
    }

    private void initViews() {
        toolbarTitle =  findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.share_trans);
        bluetoothShareView = findViewById(R.id.bluetooth_share);
        bluetoothShareView.setOnClickListener(this);
        wifiShareView = findViewById(R.id.wifi_share);
        wifiShareView.setOnClickListener(this);
        shareMoreView = findViewById(R.id.share_more);
        shareMoreView.setOnClickListener(this);
        initBackButton();
    }

    protected void initBackButton() {
        // backIcon is inherited from BaseActivity; the null check lets layouts without a back view
        // skip the listener.
        backIcon = (ImageView) findViewById(R.id.back);
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every share branch logs its event before acting. Back reuses onBackPressed so it behaves
        // like the system back key, and other view ids do nothing.
        switch (view.getId()) {
            case R.id.bluetooth_share:
                StatisticsQueue.getInstance().sendNormal("invite", "invite_click_Bluetooth", false);
                showBluetoothDialog();
                break;
            case R.id.wifi_share:
                StatisticsQueue.getInstance().sendNormal("invite", "invite_click_Wifi", false);
                openWifiShare();
                break;
            case R.id.share_more:
                StatisticsQueue.getInstance().sendNormal("invite", "invite_click_other", false);
                onShareMoreClicked();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    private void onShareMoreClicked() {
        showShareChannelDialog();
    }

    private void showShareChannelDialog() {
        // A new dialog instance is built on each tap, and so is the Bluetooth dialog below.
        ShareChannelDialog dialog = new ShareChannelDialog(this);
        dialog.show();
    }

    private void showBluetoothDialog() {
        BluetoothConnectDialog dialog = new BluetoothConnectDialog(this);
        dialog.show();
    }

    private void openWifiShare() {
        Intent intent = new Intent(this, WebTransferActivity.class);
        startActivity(intent);
    }
}
