package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.sdk.config.TransferTask;

import java.util.Collection;

/**
 * Results of a scan for nearby share hotspots.
 */
public interface ApSearchListener {

    /**
     * Each target is a TransferTask, the type ApCallback.connect takes.
     */
    void onTargetsFound(Collection<TransferTask> targets);

    void onError();
}
