/*
 * Asks the user to accept the terms of service and privacy policy before continuing, in a dialog
 * that blocks until they answer. The constructor builds the whole view at once: no title, a
 * transparent background, and no cancelling by back press or outside touch, so the exit and start
 * buttons are the only ways out. Start succeeds only with the checkbox ticked; then the listener's
 * onAgreed runs, the agreement is saved in ServerPrefs and the dialog closes. Exit calls onExited
 * and closes. The two link texts log an analytics event and open their document in WebActivity.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.ui.activities.WebActivity;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class UserAgreementDialog extends Dialog {

    private TextView termsText;
    private TextView privacyText;
    private TextView exitText;
    private AppCompatCheckBox agreeCheckBox;
    private TextView startText;

    /**
     * The views exist as soon as the constructor returns. The listener is read at click time, so
     * setListener can be called any time before the user taps.
     */
    public UserAgreementDialog(Context context) {
        super(context);
        initViews();
        bindLinks();
    }


    private void initViews() {

        Window window = getWindow();
        if (window != null) {
            // requestFeature must come before setContentView below, which is why window setup
            // happens first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            //设置窗口背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            //窗口不获取焦点
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // With both turned off, a back press or a tap outside leaves the dialog open; only the
        // exit and start handlers dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_user_agreement);
        agreeCheckBox = findViewById(R.id.app_checkbox);
        termsText = findViewById(R.id.terms_of_servers);
        privacyText = findViewById(R.id.privacy_policy);
        exitText = findViewById(R.id.exit);
        startText = findViewById(R.id.start);

        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExited();
                }
                dismiss();
            }
        });
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the box is unchecked, a toast asks for confirmation and the dialog stays
                // open. If it is checked, the listener runs, then the agreement is saved, then the
                // dialog is dismissed.
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showShort(getContext().getString(R.string.user_agreement_confrim_tips));
                } else {
                    if (listener != null) {
                        listener.onAgreed();
                    }
                    ServerPrefs.saveUserAgreement(true);
                    dismiss();
                }
            }
        });
    }

    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            StatisticsQueue.getInstance().sendNormal("lunch", "lunch_click_Terms", false);
            getContext().startActivity(WebActivity.newIntent("https://docs.example/terms-of-service.html", getContext().getString(R.string.term_of_server)));
        }
    };

    private ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            StatisticsQueue.getInstance().sendNormal("lunch", "lunch_click_Privacy", false);
            getContext().startActivity(WebActivity.newIntent("https://docs.example/privacy.html", getContext().getString(R.string.privacy_policy)));
        }
    };

    /**
     * Each link text gets its label, an underline, and a click handler that logs the event and
     * opens the document in WebActivity, titled with the same string.
     */
    private void bindLinks() {
        termsText.setText(getContext().getString(R.string.term_of_server));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsQueue.getInstance().sendNormal("lunch", "lunch_click_Terms", false);
                getContext().startActivity(WebActivity.newIntent("https://docs.example/terms-of-service.html", getContext().getString(R.string.term_of_server)));
            }
        });
        // setFlags replaces every paint flag with underline alone, so the next line turns
        // anti-aliasing back on.
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        termsText.getPaint().setAntiAlias(true);

        privacyText.setText(getContext().getString(R.string.privacy_policy));
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsQueue.getInstance().sendNormal("lunch", "lunch_click_Privacy", false);
                getContext().startActivity(WebActivity.newIntent("https://docs.example/privacy.html", getContext().getString(R.string.privacy_policy)));
            }
        });
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        privacyText.getPaint().setAntiAlias(true);
    }

    /**
     * Optional; both button handlers check it for null.
     */
    private UserAgreementListener listener;

    public interface UserAgreementListener {
        void onAgreed();

        void onExited();
    }

    public void setListener(UserAgreementListener listener) {
        this.listener = listener;
    }
}
