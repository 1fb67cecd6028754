/*
 * Shows an update prompt built from a ConnectionConfig. UpdateDialogBuilder collects the activity,
 * config, source and listener, and build wraps them in an UpdateDialog. Each show creates a fresh
 * UpdateDialogView, binds its text and click handlers, then displays it. Mode is Force when the
 * config exists and isVisible is true: the dialog cannot be cancelled, and its cancel button
 * finishes the activity. Otherwise mode is Normal. Showing the dialog and pressing a button each
 * send a statistics event whose name depends on the mode.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.util.FacebookPage;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class UpdateDialog {
    private UpdateDialogBuilder builder;

    public interface UpdateListener {
        void onConfirm();

        void onCancel();
    }

    public UpdateDialog(UpdateDialogBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        // A new Dialog is built on every call, so calling show twice puts up two dialogs.
        UpdateDialogView dialogView = new UpdateDialogView(builder);
        dialogView.bindData();
        dialogView.show();
    }

    public static class UpdateDialogBuilder {
        private Activity activity;
        private ConnectionConfig updateInfo;
        private UpdateSource source;
        private UpdateListener listener;

        public UpdateDialogBuilder setSource(UpdateSource source) {
            this.source = source;
            return this;
        }

        public UpdateDialogBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public UpdateDialogBuilder setUpdateInfo(ConnectionConfig updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public UpdateDialogBuilder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateDialog build() {
            return new UpdateDialog(this);
        }
    }

    public static class UpdateDialogView extends Dialog {

        private ConnectionConfig info;
        private UpdateListener listener;
        private Activity activity;
        private UpdateSource source;
        private UpdateMode mode;

        private TextView titleView, contentView, confirmView, cancelView;

        public UpdateDialogView(UpdateDialogBuilder builder) {
            super(builder.activity, R.style.NotitleDialogStyle);
            this.activity = builder.activity;
            this.info = builder.updateInfo;
            this.source = builder.source;
            // A null config gives Normal mode.
            this.mode = (builder.updateInfo != null && info.isVisible()) ? UpdateMode.Force : UpdateMode.Normal;
            this.listener = builder.listener;
            initViews();
        }

        private void initViews() {

            Window window = getWindow();
            if (window != null) {
                // requestFeature has to run before setContentView, or Android throws, so it comes
                // first.
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }

            // Only in Normal mode do back and outside touches dismiss the dialog.
            setCanceledOnTouchOutside(isNormalMode());
            setCancelable(isNormalMode());

            setContentView(R.layout.dialog_check_update_layout);
            titleView = (TextView) findViewById(android.support.v4.R.id.title);
            contentView = (TextView) findViewById(R.id.content);
            confirmView = (TextView) findViewById(R.id.confirm);
            cancelView = (TextView) findViewById(R.id.cancel);
            // Lets long update text scroll inside the TextView.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        public void bindData() {
            // With a null config no click handlers are attached, and the content keeps the
            // layout's default text.
            if (info != null) {
                StatisticsQueue.getInstance().sendNormal("Update", isNormalMode() ? "Update_show_S" : "Update_show_F", false);
                if (!TextUtils.isEmpty(info.getToken())) {
                    // The token is rendered as HTML.
                    contentView.setText(Html.fromHtml(info.getToken()));
                } else {
                    contentView.setText(getContext().getString(R.string.check_for_update_dialog_default_txt));
                }

                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When getPosition is 1001, the store page of the app's own package opens.
                        // When it is 1002, the page for getAddress opens, or the own package when
                        // the address is empty. Any other value is shown as a toast. Confirming
                        // never dismisses the dialog.
                        if (info.getPosition() == 1001) {
                            StatisticsQueue.getInstance().sendWithEx1("Update", isNormalMode() ? "Update_S_Update_GP" : "Update_F_Update_GP", info.getAddress(), false);
                            FacebookPage.openStore(getContext(), "com.cyvotor.easyshare", AppConfig.channel);
                        } else if (info.getPosition() == 1002) {
                            StatisticsQueue.getInstance().sendWithEx1("Update", isNormalMode() ? "Update_S_Update_GP" : "Update_F_Update_GP", info.getAddress(), false);
                            FacebookPage.openStore(getContext(), !TextUtils.isEmpty(info.getAddress()) ? info.getAddress() : "com.cyvotor.easyshare", AppConfig.channel);
                        } else {
                            ToastUtils.showShort("" + info.getPosition());
                            StatisticsQueue.getInstance().sendNormal("Update", isNormalMode() ? "Update_S_Update" : "Update_F_Update", false);
                        }
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });

                cancelView.setText(isNormalMode() ? getContext().getString(R.string.check_for_update_dialog_cancel) : getContext().getString(R.string.check_for_update_dialog_exit));
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In Force mode the activity is finished. When the source is ABOUTUS,
                        // RESULT_OK is set before finishing.
                        if (!isNormalMode() && activity != null) {
                            if (source == UpdateSource.ABOUTUS)
                                activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                        if (listener != null) {
                            listener.onCancel();
                        }
                        StatisticsQueue.getInstance().sendNormal("Update", isNormalMode() ? "Update_S_Later" : "Update_F_Exit", false);
                        // Dismissal comes last, so onCancel runs while the dialog is still
                        // showing.
                        dismiss();
                    }
                });
            }
        }

        private boolean isNormalMode() {
            return mode == UpdateMode.Normal;
        }
    }

    public enum UpdateMode {
        Force, Normal
    }

    public enum UpdateSource {
        MAIN, ABOUTUS
    }
}
