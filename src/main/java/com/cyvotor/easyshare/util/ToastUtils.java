/*
 * Shows toasts through one shared Toast, so a new message replaces the current text instead of
 * queuing another toast; calls do nothing while the application context is null.
 */
package com.cyvotor.easyshare.util;

import android.widget.Toast;

import com.cyvotor.easyshare.TransferApplication;

public class ToastUtils {
    private static Toast toast;

    public static void showShort(String str) {
        if (TransferApplication.getAppContext() != null) {
            // The duration is fixed when the Toast is first created and later calls only change
            // its text, so a showLong after a showShort still uses the short duration.
            if (toast == null) {
                toast = Toast.makeText(TransferApplication.getAppContext(), str, Toast.LENGTH_SHORT);
            } else {
                toast.setText(str);
            }
            toast.show();
        }
    }

    public static void showLong(String str) {
        if (TransferApplication.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(TransferApplication.getAppContext(), str, Toast.LENGTH_LONG);
            } else {
                toast.setText(str);
            }
            toast.show();
        }
    }

    // Shown as a long toast.
    public static void showLongRes(int strRes) {
        showLong(com.cyvotor.framework.utils.AppContext.getContext().getString(strRes));
    }

    // Shown as a short toast.
    public static void showShortRes(int strRes) {
        showShort(com.cyvotor.framework.utils.AppContext.getContext().getString(strRes));
    }
}
