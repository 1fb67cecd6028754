package com.cyvotor.easyshare.sdk.wifi.callback;

import com.cyvotor.easyshare.sdk.config.TransferTask;

/**
 * Result of starting a local-only hotspot: the circle carries the SSID in displayName and the key
 * in tag.
 */
public interface WifiApStartCallback {
    void onStarted(TransferTask shareCircle);

    /**
     * No circle comes with a failure; HotspotManager then reports the task with code 3.
     */
    void onFailed();
}
