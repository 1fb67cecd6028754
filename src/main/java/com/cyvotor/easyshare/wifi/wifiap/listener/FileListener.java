package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.datatransfer.data.Packet;

/**
 * Receives the app packets that the peer sends.
 */
public interface FileListener {

    void onMessage(Packet packet);
}
