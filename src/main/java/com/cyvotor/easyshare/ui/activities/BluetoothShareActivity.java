/*
 * Shows hint text and a button that sends this app's own installed package file to the system
 * Bluetooth app through a share chooser. onCreate wires the button and the back icon to onClick,
 * which dispatches by view id.
 */
package com.cyvotor.easyshare.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;

import java.io.File;

public class BluetoothShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private Button bluetoothButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bluetooth);
        initViews();
    }

    /**
     * The two hint lines are localized sentences, each with one phrase colored by buildHintText.
     */
    private void initViews() {
        this.bluetoothButton = (Button) findViewById(R.id.bluetooth_btn);
        bluetoothButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(R.string.share_via_bluetooth);
        ((TextView) findViewById(R.id.wifi_ssid_title)).setText(buildHintText(R.string.open_bluetooth, R.string.can_search_bluetooth));
        ((TextView) findViewById(R.id.find_frient)).setText(buildHintText(R.string.click_bluetooth, R.string.send_transfer));
        initBackButton();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.bluetooth_btn:
                shareViaBluetooth();
                break;
        }
    }

    protected void initBackButton(){
        backIcon = (ImageView) findViewById(R.id.back);
        // The layout may have no back view; in that case no listener is set.
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }
    }

    /**
     * getPackageResourcePath points at this app's installed package file, which is what gets sent.
     * setPackage limits the target to the com.android.bluetooth app, and the grant flags let it
     * read the shared URI.
     */
    public void shareViaBluetooth() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.android.bluetooth");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File selectedApkFile = new File(getApplicationContext().getPackageResourcePath());
        Uri selectedApkUri = Uri.fromFile(selectedApkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 适配android7.0
            selectedApkUri = FileProvider.getUriForFile(getApplicationContext(), "com.diditransfer.tools.provider", selectedApkFile);
        }
        share.setDataAndType(selectedApkUri, "*/*");
        share.putExtra(Intent.EXTRA_STREAM, selectedApkUri);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooserIntent = Intent.createChooser(share, getString(R.string.share_trans));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooserIntent);
    }

    /**
     * stringRes must take the highlight text as its format argument, and the first occurrence of
     * that text is colored. For a format "Open %1$s" with "Bluetooth", the result is "Open
     * Bluetooth" and the span covers 5 to 14.
     */
    private CharSequence buildHintText(int stringRes, int highlightRes){
        String highlightText = getString(highlightRes);
        String formatStr = getString(stringRes, highlightText);
        SpannableString spannable = new SpannableString(formatStr);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorBluetooth));
        // If a translation leaves out the argument, indexOf gives -1 and setSpan throws for the
        // negative start.
        int startIdx = formatStr.indexOf(highlightText);
        spannable.setSpan(span, startIdx, startIdx + highlightText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
