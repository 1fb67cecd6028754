package com.cyvotor.easyshare.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvotor.framework.utils.ApkLocator;

/**
 * Rating the app in Google Play: whether the store app is installed, and opening this app's page
 * in it.
 */
public class AppStoreHelper {

    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String APP_PACKAGE = "com.cyvotor.easyshare";

    /**
     * True when the Play Store app is installed, so a rating can be left there.
     */
    public static boolean isAvailable(Context context) {
        return ApkLocator.isInstalled(STORE_PACKAGE);
    }

    /**
     * Opens this app's details page in the Play Store app.
     */
    public static void openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE));
        // Tied to the store package so the market link goes to the Play Store app and not to
        // another app that handles it.
        intent.setPackage(STORE_PACKAGE);
        // The caller may hold only a dialog's or the application's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no activity takes the intent, the exception is logged and nothing opens; the caller
        // gets no result.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
