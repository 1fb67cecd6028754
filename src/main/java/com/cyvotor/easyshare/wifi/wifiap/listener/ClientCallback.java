package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.config.FileMeta;

/**
 * Callback of a device that joins a peer's hotspot: the results of the connection. The files sent
 * and received over it are reported through SendManager's and TransferCallbackManager's listeners.
 */
public interface ClientCallback {

    void onReturn();

    void onDisconnect();

    void onConnectFail(int error);

    /**
     * server describes the peer that was joined, as the same FileMeta type ApClientListener
     * receives.
     */
    void onConnectSuccess(FileMeta server);

    void onWifiApClosed();

    void onServiceStopped();

    void onIdle();

    void onEmpty();

    void onPause();
}
