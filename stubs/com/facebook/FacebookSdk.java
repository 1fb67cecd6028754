/*
 * Stand-in for the Facebook SDK's entry point (an ad and analytics service that can't be reached
 * here). Only the member that the app calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
