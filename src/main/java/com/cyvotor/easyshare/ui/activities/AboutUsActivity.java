/*
 * Shows the About screen: a version label, a line whose two phrases open the terms-of-service and
 * privacy pages in WebActivity, and a check-for-update action. onCreate builds the views and
 * attaches an AboutUsPresenter with this activity as its AboutUsView. A tap on the update text
 * asks the presenter to check, and showUpdate is the view callback that turns a ConnectionConfig
 * into an UpdateDialog. Each visit, link tap and update action is reported to StatisticsQueue
 * under the "AboutUs" category.
 */
package com.cyvotor.easyshare.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.ui.dialog.UpdateDialog;
import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.ui.presenter.AboutUsPresenter;
import com.cyvotor.easyshare.ui.view.AboutUsView;
import com.cyvotor.easyshare.util.FastClickUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class AboutUsActivity extends BaseActivity implements AboutUsView {

    private TextView versionText;
    private TextView contentText;
    private TextView checkUpdateText;
    private AboutUsPresenter presenter;

    /**
     * Attached to the first phrase of the content line in onCreate; logs the tap, then opens the
     * terms page in WebActivity with the localized title.
     */
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            StatisticsQueue.getInstance().sendNormal("AboutUs", "aboutus_clisk_terms", false);
            String url = "https://www.app.example/terms-of-service.html";
            startActivity(WebActivity.newIntent(url, getString(R.string.term_of_server)));
        }
    };

    /**
     * Attached to the last phrase of the content line; logs the tap and opens the privacy page the
     * same way.
     */
    private ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            StatisticsQueue.getInstance().sendNormal("AboutUs", "aboutus_clisk_privacy", false);
            String url = "https://www.app.example/privacy.html";
            startActivity(WebActivity.newIntent(url, getString(R.string.privacy_policy)));
        }
    };

    /**
     * Launched for a result with request code 1103, so the caller's onActivityResult sees that
     * code when this screen closes.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivityForResult(intent, 1103);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initToolbar();
        // The presenter is created and attached before the click listener below can call
        // checkForUpdate on it.
        this.presenter = new AboutUsPresenter(this);
        presenter.attachView(this);
        versionText = (TextView)findViewById(R.id.app_version);
        // The version label is a fixed string, shown as "V 1.0.4", and is not read from the
        // package info.
        versionText.setText(String.format("V %s", "1.0.4"));
        this.contentText = (TextView)findViewById(R.id.content);
        String termsStr = getString(R.string.term_of_server);
        String policyStr = getString(R.string.privacy_policy);
        // Spans are placed by position: the terms phrase starts at 0 and the policy phrase ends at
        // the string's end. For example, "Terms" and "Privacy" give "Terms & Privacy" (15 chars),
        // so the terms range is 0 to 5 and the policy range is 8 to 15, while the " & " between
        // them stays plain.
        String contentStr = String.format("%s & %s", termsStr, policyStr);
        SpannableString spannable = new SpannableString(contentStr);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2D97F1")), 0, termsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2D97F1")), contentStr.length() - policyStr.length(), contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 0, termsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), contentStr.length() - policyStr.length(), contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color and underline only style the text; these ClickableSpans make the same ranges
        // respond to taps.
        spannable.setSpan(termsSpan, 0, termsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacySpan, contentStr.length() - policyStr.length(), contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links would not open.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        StatisticsQueue.getInstance().sendNormal("AboutUs", "aboutus_show", false);
        checkUpdateText = (TextView) findViewById(R.id.app_check_update);
        checkUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that FastClickUtils reports as too quick are dropped, so a burst of taps
                // starts one update check.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                StatisticsQueue.getInstance().sendNormal("AboutUs", "About_Us_click_update", false);
                presenter.checkForUpdate();
            }
        });
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.about_us));
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showUpdate(final ConnectionConfig config) {
        UpdateDialog dialog = new UpdateDialog.UpdateDialogBuilder()
                .setActivity(this)
                .setSource(UpdateDialog.UpdateSource.ABOUTUS)
                .setUpdateInfo(config)
                .setListener(new UpdateDialog.UpdateListener() {
                    @Override
                    public void onConfirm() {
                        // Both known positions log the same event name. 1001 attaches this app's
                        // package name as the extra value, 1002 attaches the config's address, and
                        // any other position logs nothing.
                        if (config.getPosition() == 1001) {
                            StatisticsQueue.getInstance().sendWithEx1("AboutUs", "About_Us_click_update_gp", "com.cyvotor.easyshare", false);
                        } else if (config.getPosition() == 1002) {
                            StatisticsQueue.getInstance().sendWithEx1("AboutUs", "About_Us_click_update_gp", config.getAddress(), false);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .build();
        dialog.show();
    }
}
