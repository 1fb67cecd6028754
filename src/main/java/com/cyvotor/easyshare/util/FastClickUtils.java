package com.cyvotor.easyshare.util;

import android.os.SystemClock;

/**
 * Tells a tap that follows the previous one too closely, so repeated taps run an action once.
 */
public class FastClickUtils {
    private static final long MIN_INTERVAL = 1000L;
    private static long lastClickTime;

    /**
     * True when less than a second has passed since the last tap that was let through.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first tap always passes. Blocked taps don't move lastClickTime, so taps at t, t+600
        // and t+1200 ms pass at t and t+1200.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
