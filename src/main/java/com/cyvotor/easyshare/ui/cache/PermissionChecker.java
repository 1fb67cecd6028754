/*
 * Polls once a second on a background HandlerThread until the app may write system settings, then
 * reports granted; after a minute it reports denied. startMonitoring restarts any run in progress,
 * records the start time and queues the first check one second later. Each check either ends the
 * run through stopMonitoring or queues the next check. The running flag, handler and callback are
 * shared between the caller's thread and the polling thread, and callbacks run on the polling
 * thread.
 */
package com.cyvotor.easyshare.ui.cache;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.cyvotor.easyshare.ui.activities.permission.PermissionCallback;
import com.cyvotor.framework.utils.AppContext;

public class PermissionChecker {
    private boolean running;
    private long startTime = 0L;
    private HandlerThread thread;
    private Handler handler;
    PermissionCallback callback;

    /**
     * Stopping first keeps an earlier thread and its pending message from firing against the new
     * callback.
     */
    public void startMonitoring(PermissionCallback callback) {
        if (running) {
            stopMonitoring();
        }
        this.callback = callback;
        startTime = System.currentTimeMillis();
        running = true;
        thread = new HandlerThread("SettingMonitor");
        thread.start();
        handler = new Handler(thread.getLooper(), new MonitorCallback());
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * Clears running before removing messages, so a check already underway bails out at its next
     * flag test. quitSafely, on API 18 and up, lets messages already due finish, while quit on
     * older versions drops them.
     */
    public void stopMonitoring() {
        running = false;
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        if (thread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
            thread = null;
        }
        callback = null;
    }

    private class MonitorCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (!running) {
                return false;
            }

            // stop after 1 minute
            if (startTime + 60000L < System.currentTimeMillis()) {
                if (callback != null) {
                    callback.onDenied();
                }
                stopMonitoring();
            }

            // A timeout has just cleared running, so this test keeps a grant from being reported
            // after a denial.
            if (!running) { // double check
                return false;
            }

            if (message.what == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(AppContext.getContext())) {
                        //authorized
                        if (callback != null) {
                            callback.onGranted();
                        }
                        stopMonitoring();
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, 1000L);
                        }
                    }
                } else {
                    // Below Android M there is nothing to wait for, so the first check grants at
                    // once.
                    if (callback != null) {
                        callback.onGranted();
                    }
                    stopMonitoring();
                }
            }
            return false;
        }
    }
}
