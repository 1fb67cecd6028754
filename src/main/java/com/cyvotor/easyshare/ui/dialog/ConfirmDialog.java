/*
 * Shows a bottom-anchored confirm dialog whose two button labels depend on a type code and whose
 * clicks are reported to a DialogCallback. Callers construct it, call configure with the callback,
 * message, type and activity, then show it. onStart rebuilds and binds the content view on every
 * show, reading those configured fields. If no activity was configured, no content is built and
 * the dialog shows empty. The disconnect button reports onPositive through this class's onClick,
 * while the continue button reports onNegative through a ThrottledClickListener.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.actions.ThrottledClickListener;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView messageView;
    private String message;
    private Button disconnectButton;
    private Button continueButton;

    private DialogCallback listener;
    /**
     * Used only to read the display metrics that size the window.
     */
    private BaseActivity activity;
    private int type;
    /**
     * This flag persists across shows, so the feature is requested on the first onStart only. A
     * later show would otherwise request it after content already exists.
     */
    private boolean noTitleRequested;

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before show, because onStart reads these fields. Calling it again takes
     * effect on the next show.
     */
    public void configure(DialogCallback callback, String msg, int type,
                          BaseActivity activity) {
        this.listener = callback;
        this.message = msg;
        this.type = type;
        this.activity = activity;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Both steps run on every show, so the view fields point at a freshly inflated layout each
        // time.
        View view = createContentView(this);
        bindViews(view);
    }

    private View createContentView(Dialog dialog) {
        View dlgView = null;
        Window dlgWindow = dialog.getWindow();
        // With no window or no activity this returns null, and bindViews then skips all binding.
        if (dlgWindow != null && activity != null) {

            // The no-title feature has to be requested before setContentView.
            if (!noTitleRequested) {
                dlgWindow.requestFeature(Window.FEATURE_NO_TITLE);
                noTitleRequested = true;
            }
            dlgWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            dlgView = inflater.inflate(R.layout.dialog_normal_accept_cancel, null);
            dialog.setContentView(dlgView);

            // Outside taps do not cancel the dialog; the back key still follows the dialog's
            // cancelable setting.
            dialog.setCanceledOnTouchOutside(false);

            DisplayMetrics metrics = new DisplayMetrics();
            dlgWindow.setGravity(Gravity.BOTTOM);

            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The width is 95% of the display width, truncated to int: a 1080 px display gives
            // 1026 px. The height wraps the content.
            dlgWindow.setLayout((int) (metrics.widthPixels * 0.95),
                    WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = dlgWindow.getAttributes();
            // Because gravity is BOTTOM, y lifts the window up from the bottom edge by the
            // dialog_margin_bottom dimension.
            params.y = getContext().getResources().getDimensionPixelSize(
                    R.dimen.dialog_margin_bottom);

            dlgWindow.setAttributes(params);
        }

        return dlgView;
    }

    private void bindViews(View dialogView) {
        if (dialogView == null) {
            return;
        }

        messageView = (TextView) dialogView.findViewById(R.id.hotpot_create);
        messageView.setText(message);

        disconnectButton = (Button) dialogView.findViewById(R.id.diconncet_button);
        disconnectButton.setOnClickListener(this);

        continueButton = (Button) dialogView.findViewById(R.id.continue_button);
        // Continue taps go through ThrottledClickListener's onDebouncedClick rather than this
        // class's onClick, and they report onNegative.
        continueButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick() {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        updateButtonLabels();
    }

    /**
     * Labels start as cancel_send and continue_send_dialog, and each case overrides one or both.
     * For example, type 2 gives cancel_send_all and continue_send_dialog. Any unlisted type,
     * including an unconfigured 0, gives disconnect and continue_send_dialog.
     */
    private void updateButtonLabels() {
        int left = R.string.cancel_send;
        int right = R.string.continue_send_dialog;
        switch (type) {
            case 1:
                right = R.string.reconnect;
                break;
            case 2:
                left = R.string.cancel_send_all;
                break;
            case 3:
                right = R.string.confirm_delete;
                break;
            case 4:
                left = R.string.txt_cancel;
                right = R.string.txt_close;
                break;

            default:
                left = R.string.disconnect;
        }
        disconnectButton.setText(left);
        continueButton.setText(right);
    }

    /**
     * Dismisses without notifying the callback.
     */
    public void close() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the disconnect button is registered with this listener, so this is its path to
        // onPositive.
        switch (v.getId()) {
            case R.id.diconncet_button:
                if (listener != null) {
                    listener.onPositive();
                }
                break;
            default:
                break;
        }
    }

}
