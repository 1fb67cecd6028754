package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.config.TransferItem;

/**
 * Hears whether the local hotspot server came up; on success it gets the hotspot's details.
 */
public interface ApStateListener {

    /**
     * Registered through ApCallback.addApStateListener; serverInfo describes the hotspot that came
     * up.
     */
    void onServerReady(TransferItem serverInfo);

    void onServerFailed();
}
