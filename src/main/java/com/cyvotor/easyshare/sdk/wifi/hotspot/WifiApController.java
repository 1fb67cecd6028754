/*
 * Singleton entry point for hotspot work. init attaches it to HotspotManager and starts that
 * manager. createSsid, connectToSsid and queryStatus each wrap a request in a new TargetStatusInfo
 * and pass it to addTask, while setCallback, startServer and connectTo go to a TransferEventRelay
 * built with a reference back to this controller. init must run first: until then taskDispatcher
 * is null, so the three request methods and getNioProcessor throw NullPointerException.
 */
package com.cyvotor.easyshare.sdk.wifi.hotspot;

import android.content.Context;

import com.cyvotor.easyshare.sdk.config.PeerHolder;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.NioProcessor;
import com.cyvotor.easyshare.sdk.wifi.WifiApManagerAdmin;
import com.cyvotor.easyshare.sdk.wifi.listener.ResultHandler;

public final class WifiApController {

    private HotspotManager taskDispatcher;  
    /**
     * Declared volatile so that a thread seeing INSTANCE as non-null also sees every write made by
     * the finished constructor under double-checked locking.
     */
    private static volatile WifiApController INSTANCE;
    private WifiApManagerAdmin wifiApManager;
    private final TransferEventRelay relay = new TransferEventRelay(this);

    private WifiApController() {}

    public static WifiApController getInstance() {
        if (INSTANCE == null) {
            synchronized (WifiApController.class) {
                // Checked again under the lock, so two threads that both passed the outer check
                // create only one instance.
                if (INSTANCE == null)
                    INSTANCE = new WifiApController();
            }
        }

        return INSTANCE;
    }

    public void init(Context context) {
        this.taskDispatcher = HotspotManager.getInstance(context);
        taskDispatcher.start();
        // Looks the manager up again instead of reusing taskDispatcher; both values come from
        // HotspotManager.getInstance(context).
        wifiApManager = HotspotManager.getInstance(context).getWifiApManagerAdmin();

        // Writes the static PeerHolder.AppInfo.deviceType, which is shared process-wide, as 2 or 1
        // depending on the isHtcDevice check; each call to init recomputes it.
        if (WifiApManager.isHtcDevice()) {
            PeerHolder.AppInfo.deviceType = 2;
        } else {
            PeerHolder.AppInfo.deviceType = 1;
        }
    }

    public void createSsid(long taskId, TransferTask shareCircleInfo, ResultHandler resultHandler, boolean isReady2Wait) {
        TargetStatusInfo targetStatusInfo = new TargetStatusInfo();
        // shareCircleInfo must be non-null, since its displayName is read for this log before the
        // task is queued.
        TransferLogger.debug("Create SSID " + shareCircleInfo.displayName);
        // task type: create SSID
        targetStatusInfo.statusTaskType = 16;
        targetStatusInfo.taskId = taskId;
        targetStatusInfo.createAp = isReady2Wait;
        targetStatusInfo.resultHandler = resultHandler;
        // The TransferTask argument goes into a TransferItem field, so TransferTask is assignable
        // to TransferItem.
        targetStatusInfo.shareCircleInfo = shareCircleInfo;
        taskDispatcher.addTask(targetStatusInfo);
    }

    public void connectToSsid(long taskId, TransferTask shareCircleInfo, ResultHandler resultHandler, boolean autoRetry) {
        TargetStatusInfo targetStatusInfo = new TargetStatusInfo();
        TransferLogger.debug("Connect to SSID: " + shareCircleInfo.displayName);
        // task type: connect to access point
        targetStatusInfo.statusTaskType = 32;
        targetStatusInfo.taskId = taskId;
        targetStatusInfo.resultHandler = resultHandler;
        targetStatusInfo.shareCircleInfo = shareCircleInfo;
        targetStatusInfo.reconnect = autoRetry;
        taskDispatcher.addTask(targetStatusInfo);
    }

    public void queryStatus(ResultHandler resultHandler) {
        TargetStatusInfo targetStatusInfo = new TargetStatusInfo();
        // Only the type and handler are set; taskId stays 0 and shareCircleInfo stays null.
        targetStatusInfo.statusTaskType = 0;
        targetStatusInfo.resultHandler = resultHandler;
        taskDispatcher.addTask(targetStatusInfo);
    }

    public NioProcessor getNioProcessor() {
        return taskDispatcher.getNioProcessor();
    }

    /**
     * The handler that startServer and connectTo report to.
     */
    public void setCallback(ResultHandler callback) {
        relay.setCallback(callback);
    }

    /**
     * Starts the local server, then creates the SSID; see TransferEventRelay.
     */
    public void startServer(long taskId, TransferTask shareCircleInfo, boolean createAp) {
        relay.startServer(taskId, shareCircleInfo, createAp);
    }

    /**
     * Joins the SSID, then connects to the server there; see TransferEventRelay.
     */
    public void connectTo(long taskId, TransferTask shareCircleInfo, boolean autoRetry) {
        relay.connectTo(taskId, shareCircleInfo, autoRetry);
    }
}
