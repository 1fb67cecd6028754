/*
 * Stand-in for the Facebook SDK's entry point (an ad and analytics service that can't be reached
 * here). Only the member that the app calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Nothing to set up: the stand-in reaches no service. */
    public static void sdkInitialize(Context context) {
    }
}
