package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.config.FileMeta;

/**
 * Hears a peer device joining or leaving the local server.
 */
public interface ApClientListener {

    /**
     * Called when a peer joins; onDisconnected gets the same kind of FileMeta when it leaves.
     */
    void onConnected(FileMeta client);

    void onDisconnected(FileMeta client);
}
