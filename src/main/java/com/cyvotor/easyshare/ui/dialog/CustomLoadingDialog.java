/*
 * Shows a loading dialog whose progress image spins only while the dialog is shown. show starts
 * the common_loading_rotate animation before displaying the dialog, and dismiss clears the
 * animation before closing; outside taps do not close it.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;

public class CustomLoadingDialog extends Dialog {

    private ImageView progressView;
    private TextView titleView;

    public CustomLoadingDialog(Context context) {
        super(context, R.style.custom_dialog);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_custom_loading);

        progressView = (ImageView) findViewById(R.id.iv_progress);
        titleView = (TextView) findViewById(R.id.tv_title);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // A fresh animation is loaded on every show, so each show after a dismiss restarts the
        // rotation from the beginning.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
            R.anim.common_loading_rotate);
        progressView.startAnimation(animation);

        super.show();
    }

    @Override
    public void dismiss() {
        progressView.clearAnimation();

        super.dismiss();
    }
}
