/*
 * Shows a generic permission prompt. The constructor inflates the layout and finds the title,
 * description, two buttons and a spacer; callers then set the texts, the cancel visibility and the
 * button handlers before showing. Handlers receive this dialog and BUTTON_NEGATIVE or
 * BUTTON_POSITIVE. Nothing here dismisses on a tap, so handlers must dismiss the dialog
 * themselves.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.diditransfer.tools.R;

/**
 * 权限请求弹窗
 */
public class PermissionCommonDialog extends Dialog {

    private TextView titleText;
    private TextView descText;
    private TextView cancelButton;
    private TextView confirmButton;
    private View spaceView;

    public PermissionCommonDialog(Context context) {
        super(context, R.style.custom_dialog);
        initViews(context);
    }

    // 初始化View
    private void initViews(Context context) {
        setContentView(R.layout.dialog_permission_common);

        // Outside taps do not close the dialog, but the back key still can unless the caller
        // changes cancelable.
        setCanceledOnTouchOutside(false);

        titleText = (TextView) findViewById(R.id.tv_title);
        descText = (TextView) findViewById(R.id.tv_desc);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        spaceView = findViewById(R.id.space);
    }


    /**
     * 设置标题
     * @param title
     */
    public void setTitle(CharSequence title) {
        // This overrides Dialog.setTitle so the text goes into the layout's title view rather than
        // the window's title bar.
        titleText.setText(title);
    }

    /**
     * 设置内容描述
     * @param desc
     */
    public void setDesc(CharSequence desc) {
        descText.setText(desc);
    }

    /**
     * 是否展示取消按钮
     * @param visible
     */
    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // With cancel shown, the spacer is INVISIBLE so it keeps a gap between the buttons. With
        // cancel hidden, both are GONE and neither takes any space.
        spaceView.setVisibility(visible ? View.INVISIBLE : View.GONE);
    }

    /**
     * 设置取消按钮文案和点击事件
     * @param title
     * @param listener
     */
    public void setCancelButton(CharSequence title,
                                final DialogInterface.OnClickListener listener) {
        cancelButton.setText(title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onClick(PermissionCommonDialog.this,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * 设置确定按钮文案和点击事件
     * @param title
     * @param listener
     */
    public void setConfirmButton(CharSequence title,
                                 final DialogInterface.OnClickListener listener) {
        confirmButton.setText(title);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with cancel, a null listener leaves the tap without effect and the dialog
                // open.
                if (listener != null) {
                    listener.onClick(PermissionCommonDialog.this,
                            DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }
}
