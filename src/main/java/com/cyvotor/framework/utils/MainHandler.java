package com.cyvotor.framework.utils;

/**
 * Posts work to the main thread. It shares the main-Looper Handler of ThreadUtils, so
 * ThreadUtils.removeCallbacks also cancels tasks posted here.
 */
public final class MainHandler {

    private MainHandler() {
    }

    /**
     * Runs task on the main thread after delayMillis.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        // The delay runs on uptime, so it does not advance while the device is in deep sleep.
        ThreadUtils.postDelayed(task, delayMillis);
    }
}
