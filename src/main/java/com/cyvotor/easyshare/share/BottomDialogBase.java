package com.cyvotor.easyshare.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.diditransfer.tools.R;

/**
 * Dialog pinned to the bottom of the screen at full width. Subclasses set their content in
 * initView, which runs when the dialog is first created.
 */
public abstract class BottomDialogBase extends Dialog {

    public BottomDialogBase(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is placed after initView, so gravity and full width apply to the content the
        // subclass just set.
        initView();
        Window window = getWindow();
        // The null check skips only the placement; the dialog is still created.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected abstract void initView();
}
