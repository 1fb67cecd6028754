/*
 * Mutable holder for one hotspot request, filled by WifiApController and passed to the task
 * dispatcher; taskStatus starts at 0 and the three flags at false.
 */
package com.cyvotor.easyshare.sdk.wifi.hotspot;

import com.cyvotor.easyshare.sdk.config.TransferItem;
import com.cyvotor.easyshare.sdk.wifi.listener.ResultHandler;

public class TargetStatusInfo {
    public ResultHandler resultHandler;
    public int statusTaskType;
    public boolean createAp = false;
    public boolean reconnect = false;
    public boolean autoRetry = false;
    public int taskStatus = 0;
    public TransferItem shareCircleInfo;
    public long taskId;

    @Override
    public String toString() {
        // Leaves out taskId and the three boolean flags.
        return "TargetStatusInfo [statusTaskType=" + statusTaskType + ", resultHandler=" + resultHandler
                + ", shareCircleInfo=" + shareCircleInfo + ", taskStatus=" + taskStatus + "]";
    }
}
