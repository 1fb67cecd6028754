package com.cyvotor.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state from ConnectivityManager.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable() {
        Context context = AppContext.get();
        // Before AppContext.init there is no context; this is reported as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Connected means the link is up, not that the internet is reachable.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted.
            return false;
        }
    }

    /**
     * Alias of isNetworkAvailable.
     */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }
}
