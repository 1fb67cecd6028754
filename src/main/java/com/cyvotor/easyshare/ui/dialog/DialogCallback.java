/*
 * Callback pair for a dialog's positive and negative buttons.
 */
package com.cyvotor.easyshare.ui.dialog;

public interface DialogCallback {
    void onPositive();

    void onNegative();
}
