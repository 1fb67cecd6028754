/*
 * Collects a feedback text and a contact value, checks them, and sends them through ServerApi
 * while a loading dialog is shown. The contact field is prefilled from ServerPrefs and saved back
 * on each accepted submission. On success the activity shows a toast and finishes; on failure it
 * shows a toast and stays open. Back press asks for confirmation while unsent text exists, and
 * onStop closes any open dialogs.
 */
package com.cyvotor.easyshare.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.feedback.AppEntry;
import com.cyvotor.easyshare.feedback.FeedbackHelper;
import com.cyvotor.easyshare.config.ServerApi;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.config.FeedbackCallback;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.ui.dialog.CustomLoadingDialog;
import com.cyvotor.easyshare.ui.dialog.FeedbackDialog;
import com.cyvotor.easyshare.util.FacebookPage;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.NetworkUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackDialog.FeedbackItemListener {

    private EditText contentEditor;
    private EditText contactEditor;
    /**
     * Set once a submission passes the checks and never reset, even if sending fails, so back no
     * longer prompts afterward.
     */
    private boolean submitted;
    /**
     * Created on first use and reused for later submissions.
     */
    private CustomLoadingDialog loadingDialog;
    private FeedbackDialog feedbackDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        this.contentEditor = (EditText) findViewById(R.id.editor);
        this.contactEditor = (EditText) findViewById(R.id.editor_contact);
        String feedbackEmail = ServerPrefs.getFeedbackEmail();
        this.contactEditor.setText(feedbackEmail);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are closed whenever the screen stops, for example when the user leaves
        // during a send; hideLoading skips this if the activity is already finishing.
        hideLoading();
        dismissFeedbackDialog();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.feedback);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                StatisticsQueue.getInstance().sendNormal("feedback", "feedback_submit", false);
                // Both fields are trimmed, so input made only of whitespace counts as empty.
                String content = contentEditor.getText().toString().trim();
                String contact = contactEditor.getText().toString().trim();
                submitFeedback(contact, content);
                break;
            case R.id.facebook:
                StatisticsQueue.getInstance().sendNormal("feedback", "feedback_click_Facebook", false);
                FacebookPage.open(this);
                break;
        }
    }

    private void onFeedbackSuccess() {
        // The server callback can arrive after the activity has started finishing; this guard then
        // skips the toast and the UI work.
        if (this.isFinishing()) {
            return;
        }
        Toast.makeText(this, this.getString(R.string.feedback_suc), Toast.LENGTH_SHORT).show();
        // hideLoading must run before finish(), because it returns early once isFinishing() is
        // true and would leave the dialog showing.
        hideLoading();
        this.finish();
    }

    private void onFeedbackFailure() {
        if (this.isFinishing()) {
            return;
        }
        Toast.makeText(this, this.getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    private void submitFeedback(String contact, String content) {
        // The network check comes first, so nothing is validated or saved while offline; the toast
        // reuses the update-check error string.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, R.string.check_for_update_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!validateContent(content)) {
            return;
        }
        // The contact is saved before the send result is known, so it is kept even when sending
        // fails.
        this.submitted = true;
        ServerPrefs.saveFeedbackEmail(contact);
        sendFeedback(contact, content);
    }

    /**
     * Accepts trimmed lengths from 5 to 300 inclusive. Content "abc" (3 chars) is rejected with
     * lackWords = 5 - 3 = 2 filled into the message, and 301 chars gets the limit message.
     */
    private boolean validateContent(String content) {
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(FeedbackActivity.this, R.string.empty_feedback, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (content.length() < 5) {
            int lackWords = 5 - content.length();
            Toast.makeText(FeedbackActivity.this, String.format(getString(R.string.feedback_lack_words), lackWords), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (content.length() > 300) {
            Toast.makeText(FeedbackActivity.this, R.string.feedback_limit_words, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendFeedback(final String contact, final String content) {
        showLoading();
        ServerApi.sendFeedback(contact, content, new FeedbackCallback() {
            @Override
            public void onSent() {
                FeedbackActivity.this.onFeedbackSuccess();
                StatisticsQueue.getInstance().sendNormal("feedback", "feedback_suc", false);
            }

            @Override
            public void onFailed() {
                FeedbackActivity.this.onFeedbackFailure();
            }
        });
    }

    /**
     * A null entry is ignored; otherwise the chosen entry and the current trimmed text go to
     * FeedbackHelper.
     */
    private void saveChoice(AppEntry entry, String content) {
        if (entry == null){
            return;
        }
        FeedbackHelper.getInstance().sendFeedback(entry, content);
    }

    private void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new CustomLoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (this.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void dismissFeedbackDialog() {
        // Returns when no feedback dialog exists or it is already hidden.
        if (feedbackDialog == null) {
            return;
        }
        if (!feedbackDialog.isShowing()) {
            return;
        }
        feedbackDialog.dismiss();

    }

    @Override
    public void onItemSelected(AppEntry entry) {
        this.saveChoice(entry, contentEditor.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        String content = contentEditor.getText().toString().trim();
        // Prompts only when nothing was submitted yet and the trimmed text is non-empty. Yes
        // finishes without submitting, and Cancel only closes the prompt.
        if (!submitted && !TextUtils.isEmpty(content)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.feedback_exit_prompt_msg)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            FeedbackActivity.this.finish();
                        }
                    }).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }
}
