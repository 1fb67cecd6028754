/*
 * Static share screen that sets its toolbar title and lets the back icon, the only view it listens
 * to, close it through onBackPressed.
 */
package com.cyvotor.easyshare.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;

public class GPShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gp);
        initTitle();
        initBackButton();
    }

    protected void initBackButton(){
        // backIcon is an inherited field; when the layout lacks the back view, no listener is
        // attached.
        this.backIcon = (ImageView) findViewById(R.id.back);
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled; any other id falls through with no effect.
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
        }
    }

    private void initTitle(){
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(R.string.via_qrcode_share);
    }
}
