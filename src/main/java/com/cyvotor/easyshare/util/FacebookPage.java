package com.cyvotor.easyshare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Outside pages the app links to: its Facebook page, and its Google Play page (in the store app,
 * or in the browser), with the channel as the install referrer.
 */
public class FacebookPage {
    private static final String PAGE_URL = "https://www.facebook.com/app.example";
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * Opens the Facebook page in the Facebook app when it is installed, else in the browser.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_URL));
        intent.setPackage("com.facebook.katana");
        // When nothing in the Facebook package handles the page, the package is cleared so any
        // handler, such as the browser, can open it.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(activity, intent);
    }

    /**
     * Opens the package's page in the Play Store app, or on the web when the store is missing.
     */
    public static void openStore(Context context, String packageName, String channel) {
        // The channel is encoded and follows an already encoded "utm_source=", so the whole
        // referrer stays one parameter: channel "a b" gives referrer=utm_source%3Da%20b.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName
                + "&referrer=utm_source%3D" + Uri.encode(channel)));
        intent.setPackage(STORE_PACKAGE);
        // Without the store app, the same page and referrer open on the web.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            openPage(context, packageName, channel);
            return;
        }
        start(context, intent);
    }

    /**
     * Opens the package's Google Play page in the browser.
     */
    public static void openPage(Context context, String packageName, String channel) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                + packageName + "&referrer=utm_source%3D" + Uri.encode(channel)));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // The caller may hold only a dialog's or the application's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start is logged and swallowed; callers get no result.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
