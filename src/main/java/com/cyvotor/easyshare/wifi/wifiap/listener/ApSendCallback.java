package com.cyvotor.easyshare.wifi.wifiap.listener;

/**
 * Told once a packet has been handed to the connection.
 */
public interface ApSendCallback {

    /**
     * Called for a packet passed to ApCallback.sendMessage together with this callback.
     */
    void onComplete();
}
