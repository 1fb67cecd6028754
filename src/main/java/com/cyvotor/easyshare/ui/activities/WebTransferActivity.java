package com.cyvotor.easyshare.ui.activities;

import android.os.Bundle;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;

/**
 * Only shows its layout; initViews and initData have no body.
 */
public class WebTransferActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_transfer_connect_wifi);
        initViews();
        initData();
    }

    private void initViews() {

    }

    private void initData() {

    }


}
