/*
 * Shows a bottom-anchored dialog that displays either a creating message or hotspot details (icon,
 * SSID, password), plus a close button. Callers construct it, call configure with a type and the
 * transfer activity, use setHasInfo and setInfo to choose the initial state, then show it. onStart
 * builds and binds the content view. After that, showHotpotInfo and showCreating switch the state
 * in place; before onStart their view fields are null, so those calls change nothing. Closing
 * marks the activity stopped and dismisses.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseTransferActivity;
import com.cyvotor.easyshare.ui.entry.HotpotInfo;

public class DisconnectDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed to updateCreateVisibility: 1 hides the creating text, and any other value shows it.
     */
    private int type;
    private ImageView imageView;
    private TextView hotPotText;
    private TextView passwordText;
    private ImageView closeButton;
    private TextView hotpotCreateText;
    /**
     * Read in bindViews: true shows the details from info, false shows the creating state. Both
     * this and info must be set before show to affect the first bind.
     */
    private boolean hasInfo;
    private HotpotInfo info;
    private BaseTransferActivity activity;

    public DisconnectDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    /**
     * The activity must be set before show, because createContentView reads its window manager for
     * the display width.
     */
    public void configure(int type, BaseTransferActivity ac) {
        this.type = type;
        this.activity = ac;
    }


    @Override
    public void onStart() {
        super.onStart();

        View root = createContentView(this);
        bindViews(root);

    }

    public void showHotpotInfo(HotpotInfo hotpotInfo) {
        if (imageView != null) {
            // The icon bytes are decoded into a bitmap. With no icon, the image keeps its previous
            // drawable and visibility.
            byte[] icon = hotpotInfo.getIcon();
            if (icon != null) {
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                imageView.setVisibility(View.VISIBLE);
            }
        }

        if(hotPotText != null) {
            // The SSID is inserted into the hot_pot format resource.
            String hotpot = String.format(getContext().getResources().getString(R.string.hot_pot), hotpotInfo.getSsid());
            hotPotText.setText(hotpot);
            hotPotText.setVisibility(View.VISIBLE);
        }

        // The password row is updated only for a non-empty password; otherwise it keeps its
        // previous text and visibility.
        if(passwordText != null && !TextUtils.isEmpty(hotpotInfo.getPassword())){
            String password = String.format(getContext().getResources().getString(R.string.passward), hotpotInfo.getPassword());
            passwordText.setText(password);
            passwordText.setVisibility(View.VISIBLE);
        }

        if(hotpotCreateText != null) {
            hotpotCreateText.setVisibility(View.GONE);
        }
    }

    public void showCreating() {
        if(hotpotCreateText != null) {
            hotpotCreateText.setVisibility(View.VISIBLE);
        }

        if (imageView != null) {
            // INVISIBLE keeps the image's space in the layout, while the text rows below are
            // removed with GONE.
            imageView.setVisibility(View.INVISIBLE);
        }

        if(hotPotText != null) {
            hotPotText.setVisibility(View.GONE);
        }

        if(passwordText != null) {
            passwordText.setVisibility(View.GONE);
        }
    }


    private View createContentView(Dialog dialog) {
        View dlgView = null;
        Window dlgWindow = dialog.getWindow();
        // With no window nothing is inflated, and bindViews then returns without binding.
        if (dlgWindow == null) {
            return null;
        }

        dlgWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        dlgView = inflater.inflate(R.layout.dialog_disconnect, null);
        dialog.setContentView(dlgView);

        // Outside taps do not cancel the dialog; within this class, the close button is the way to
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        DisplayMetrics metrics = new DisplayMetrics();
        dlgWindow.setGravity(Gravity.BOTTOM);

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is 95% of the display width: a 720 px display gives 684 px. The height wraps
        // the content.
        dlgWindow.setLayout((int) (metrics.widthPixels * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams params = dlgWindow.getAttributes();
        params.y = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);

        dlgWindow.setAttributes(params);

        return dlgView;
    }

    private void bindViews(View dialogView) {
        if (dialogView == null) {
            return;
        }

        hotPotText = (TextView) dialogView.findViewById(R.id.hot_pot);
        passwordText = (TextView) dialogView.findViewById(R.id.passward);
        hotpotCreateText = (TextView) dialogView.findViewById(R.id.hotpot_create);
        imageView = (ImageView) dialogView.findViewById(R.id.normal_img);
        closeButton = (ImageView) dialogView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        // Both showHotpotInfo and showCreating set hotpotCreateText's visibility again, so the
        // branch below decides its final state.
        updateCreateVisibility(type == 1);
        if (hasInfo) {
            showHotpotInfo(info);
        } else {
            showCreating();
        }
    }

    private void updateCreateVisibility(boolean hidden) {
        hotpotCreateText.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {

        // Only the close button is registered here. markStopped runs before dismiss, and only when
        // an activity was configured.
        switch (v.getId()) {
            case R.id.close:
                if (activity != null) {
                    activity.markStopped();
                }
                dismiss();
                break;
        }
    }

    public void setHasInfo(boolean hasInfo) {
        this.hasInfo = hasInfo;
    }

    public void setInfo(HotpotInfo info) {
        this.info = info;
    }
}
