package com.cyvotor.easyshare.wifi.wifiap.listener;

/**
 * Handed in with a cancel request; told when the peer has confirmed that everything was cancelled.
 */
public interface WifiApConfig {

    void cancel();
}
