/*
 * Coordinates hotspot and client Wi-Fi work by delegating to a station helper (WifiAdmin) and a
 * hotspot helper (WifiApAdmin), and reports outcomes as integer Handler messages rather than
 * return values. Hotspot start and stop, and client connect, hand their waiting to executor
 * threads that poll state at fixed intervals and post one result code to the caller's Handler.
 * Scanning turns SSIDs that SsidHelper can parse into TransferTask entries cached by SSID and
 * posts them as a list. Broadcast receivers are registered and unregistered in flag-guarded pairs.
 * A snapshot of radio state can be saved before sharing and replayed afterward, below Oreo only.
 */
package com.cyvotor.easyshare.sdk.wifi;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cyvotor.easyshare.sdk.config.NetAddress;
import com.cyvotor.easyshare.sdk.config.PeerHolder;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.factory.ExecutorHolder;
import com.cyvotor.easyshare.sdk.factory.SsidHelper;
import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.wifi.callback.WifiApRestoreCallback;
import com.cyvotor.easyshare.sdk.wifi.callback.WifiApStartCallback;
import com.cyvotor.easyshare.sdk.wifi.receiver.WifiApStatusChangeReceiver;
import com.cyvotor.easyshare.sdk.wifi.receiver.WifiRSSIChangeReceiver;
import com.cyvotor.easyshare.sdk.wifi.receiver.WifiSearchResultReceiver;
import com.cyvotor.easyshare.sdk.wifi.receiver.WifiStateChangeReceiver;
import com.cyvotor.framework.utils.device.DeviceChecks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiApManagerAdmin {
    /**
     * Station-side calls go through wifiAdmin and hotspot calls through wifiApAdmin; wifiManager
     * is used directly only to start the local-only hotspot.
     */
    private WifiAdmin wifiAdmin;
    private WifiApAdmin wifiApAdmin;
    private Context context;
    private WifiManager wifiManager;
    //缓存图圈
    private Map<String, TransferTask> scanResultCache;

    /**
     * Only builds the helpers and the SSID cache; no receiver is registered and no radio state
     * changes until a method is called. The reservation starts as null, so stopLocalHotspot does
     * nothing until startLocalHotspot has succeeded.
     */
    public WifiApManagerAdmin(Context context) {
        this.context = context;
        wifiAdmin = new WifiAdmin(context);
        wifiApAdmin = new WifiApAdmin(context);
        scanResultCache = new ConcurrentHashMap<>();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        hotspotReservation = null;
        TransferLogger.error("------ Clear FoundShareCircles.");
    }

    /**
     * Start Local only Hotspot, only can be used in android Oreo or above versions
     */
    public void startLocalHotspot(Handler handler, final WifiApStartCallback callback) {
        // Returns without invoking the callback when the device cannot host a local-only hotspot
        // or lacks fine location permission, so a caller waiting for onStarted or onFailed gets
        // neither in those cases.
        if (!DeviceChecks.isLocalOnlyHotspotSupported()) return;

        int hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        //没有权限
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // daemon thread that keeps references to the created hotspot reservations
        if (reservationHolder == null){
            // Created once and then reused; setDaemon must come before start because Thread
            // rejects it on a running thread, and daemon status keeps this endless loop from
            // holding the process open.
            reservationHolder = new HotspotReservationHolder();
            reservationHolder.setDaemon(true);
            reservationHolder.start();
        }
        try {
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    super.onStarted(reservation);
                    TransferLogger.debug("Create wifi=" + reservation.getWifiConfiguration().SSID);
                    // The latest reservation is kept for stopLocalHotspot and stopHotspot to
                    // close, and is also added to the holder list so earlier reservations stay
                    // referenced after a later start overwrites this field.
                    hotspotReservation = reservation;
                    reservationHolder.addReservation(reservation);
                    // The system-chosen SSID serves as both peer name and display name, and the
                    // generated preSharedKey travels in tag so the caller can hand it to the
                    // joining device.
                    TransferTask shareCircle = new TransferTask(
                            reservation.getWifiConfiguration().SSID,
                            19);
                    shareCircle.displayName = reservation.getWifiConfiguration().SSID;
                    shareCircle.tag = reservation.getWifiConfiguration().preSharedKey;
                    if (callback!=null) callback.onStarted(shareCircle);
                }

                @Override
                public void onFailed(int reason) {
                    super.onFailed(reason);
                    TransferLogger.error("Create Local Hot Spot failed reason=" + reason);
                    if (callback!=null) callback.onFailed();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    TransferLogger.debug("startLocalOnlyHotspot onStopped");
                }
            }, handler);
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous exception from startLocalOnlyHotspot is reported through the same
            // onFailed path as an asynchronous failure.
            if (callback != null) callback.onFailed();
        }
    }


    /**************************************************************************************************
     * WifiAP Operation
     **************************************************************************************************/

    public void openAp(String ssid, String password, int securityMode, boolean disableMobileNet, final Handler resultHandler) {
        TransferLogger.error("Open ap ssid: " + ssid);
        // Builds the configuration from SSID, password and security mode, then takes the same path
        // as openApWithConfig, so results arrive as 2 (success) or 3 (failure) on resultHandler.
        WifiConfiguration wifiConfig = WifiApManager.createWifiConfiguration(ssid, password, securityMode, "");
        openApWithConfig(wifiConfig, disableMobileNet, resultHandler);
    }

    public void openApWithConfig(final WifiConfiguration configuration, boolean disableMobileNet, final Handler handler) {
        // Mobile data is only switched off here, never back on; SavedWifiState.restore re-enables
        // it if it was on when saved.
        if (disableMobileNet && wifiApAdmin.isMobileDataEnabled()) {
            wifiApAdmin.setMobileDataEnabled(false);
        }
        // already open
        WifiConfiguration currentWifiConfig = wifiApAdmin.getWifiApConfiguration();
        // Three outcomes: an AP already up with the same SSID posts 2 at once; an AP up with
        // another SSID is stopped first, then enabled with the new config when stopHotspot answers
        // 5, or reported as 3 when it answers 7; an AP that is down is enabled directly.
        if (wifiApAdmin.getApState() == WifiApManager.WifiApState.ENABLED) {
            if (currentWifiConfig != null && WifiApManager.ssidEquals(configuration.SSID, currentWifiConfig.SSID)) {
                TransferLogger.error("Same ssid Ap is already opened.");
                handler.sendEmptyMessage(2);
            } else {
                // This intermediate Handler runs on the main looper and ignores every code except
                // 5 and 7, so only the stop result drives the next step.
                stopHotspot(new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 5:
                                enableApAndWait(configuration, handler);
                                break;
                            case 7:
                                handler.sendEmptyMessage(3);
                                break;
                        }
                    }
                });
            }
        } else {
            enableApAndWait(configuration, handler);
        }
    }

    private void enableApAndWait(final WifiConfiguration configuration, final Handler handler) {
        // Posts 3 at once if the enable call is refused, otherwise 2 or 3 after polling on an
        // executor thread; the caller's Handler still processes them on its own looper.
        if (wifiApAdmin.setWifiApEnabled(configuration, true)) {
            // get state async
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    // Polls isWifiApEnabled once per second up to 15000 ms, so at most 15 checks;
                    // an AP that comes up after 4 s is seen on the fifth check. An interrupted
                    // sleep still counts its full second.
                    int timeout = 15000;
                    int costTime = 0;
                    while (costTime < timeout) {
                        if (wifiApAdmin.isWifiApEnabled()) {
                            TransferLogger.debug("Enable wifi Ap succeed.");
                            success = true;
                            break;
                        } else {
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                                TransferLogger.error(Log.getStackTraceString(e));
                            }
                            costTime += 1000;
                        }
                    }
                    if (success) {
                        TransferLogger.error("Open ap successfully");
                        handler.sendEmptyMessage(2);
                    } else {
                        TransferLogger.error("Open ap failed. Time out!");
                        handler.sendEmptyMessage(3);
                    }
                }
            });
        } else {
            TransferLogger.error("Open ap failed. direct failed after setwifiapenable");
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Most recent local-only hotspot reservation, or null when none is open; written from the
     * LocalOnlyHotspotCallback and cleared by both stop methods.
     */
    private WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    /**
     * Only holds references: run just sleeps in 500 ms steps and never reads the list, so every
     * reservation added stays reachable while the thread lives.
     */
    private class HotspotReservationHolder extends Thread {
        private List<WifiManager.LocalOnlyHotspotReservation> reservations = new ArrayList<>();
        public void addReservation(WifiManager.LocalOnlyHotspotReservation reservation){
            reservations.add(reservation);
        }
        @Override
        public void run() {
            super.run();
            while (true){
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private HotspotReservationHolder reservationHolder = null;

    public void stopLocalHotspot() {
        // Closes only the reservation this object created; a hotspot enabled by other means keeps
        // running. Unlike stopHotspot, it posts no message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hotspotReservation != null) {
            TransferLogger.error("==============Close Local Hot AP When exit================");
            hotspotReservation.close();
            hotspotReservation = null;
        }
    }

    /**
     * Replies with 5 when the hotspot is off or being closed and 7 when it could not be turned
     * off. On Oreo and later this branch can only close a local-only reservation, so an AP that is
     * on without one yields 7 at once.
     */
    public void stopHotspot(final Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hotspotReservation != null) {
                TransferLogger.error("==============Close Local Hot AP================");
                // 5 is posted before close() and without waiting for the hotspot to actually stop.
                handler.sendEmptyMessage(5);
                hotspotReservation.close();
                hotspotReservation = null;
            } else {
                handler.sendEmptyMessage(wifiApAdmin.isWifiApEnabled() ? 7 : 5);
            }
        } else {
            if (wifiApAdmin.isWifiApEnabled()) {
                wifiApAdmin.setWifiApEnabled(null, false);
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        // Polls the raw AP state every 100 ms for up to 5000 ms, at most 50 reads;
                        // any translated state other than DISABLED, including intermediate ones,
                        // keeps the loop polling until the limit and then yields 7.
                        int timeout = 5000;
                        int costTime = 0;
                        while (costTime < timeout) {
                            TransferLogger.error("");
                            int wifiApState = wifiApAdmin.getWifiApState();
                            WifiApManager.WifiApState state = WifiApManager.stateMap.get(wifiApState);
                            if (state == WifiApManager.WifiApState.DISABLED) {
                                success = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(100L);
                                } catch (Exception e) {
                                    TransferLogger.error(Log.getStackTraceString(e));
                                }
                                costTime += 100;
                            }
                        }
                        if (success) {
                            TransferLogger.error("");
                            handler.sendEmptyMessage(5);
                        } else {
                            TransferLogger.error("");
                            handler.sendEmptyMessage(7);
                        }
                    }
                });
            } else {
                TransferLogger.error("");
                handler.sendEmptyMessage(5);
            }
        }
    }

    /*****************************************************************************************
     * WifiAdmin Operation
     *****************************************************************************************/

    private volatile boolean connectHandled = false;
    /**
     * Each flag is true only between a register call and its unregister; the unregister methods
     * check it so Context.unregisterReceiver is never called for a receiver that is not
     * registered, which would throw.
     */
    private boolean apReceiverRegistered = false;
    private boolean rssiReceiverRegistered = false;
    private boolean connectReceiverRegistered = false;
    private boolean searchReceiverRegistered = false;
    private WifiApStatusChangeReceiver apStateReceiver;
    private WifiRSSIChangeReceiver rssiReceiver;
    private WifiStateChangeReceiver connectStateReceiver;
    private WifiStateChangeReceiver searchStateReceiver;
    private WifiSearchResultReceiver searchResultReceiver;
    private String targetSsid;

    public void connectWifi(final String ssid, String password, int securityMode, final Handler handler, boolean openWifi) {
        TransferLogger.debug("Start connect to " + ssid);
        if (openWifi) wifiAdmin.openWifi();
        // Results on handler are 259 connected, 260 failed, 261 timed out. Quotes are stripped so
        // "Peer" in quotes becomes Peer and can be compared with the quote-stripped SSID the
        // system reports.
        targetSsid = ssid.replace("\"", "");
        // On Android 10 and later the connection goes through a network specifier request whose
        // listener maps straight to 259 or 260; the polling thread, RSSI receiver and
        // connectHandled logic below are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wifiAdmin.requestNetworkSpecifier(ssid, password, new WifiAdmin.ConnectionListener() {
                @Override
                public void onConnected() {
                    TransferLogger.error("RSSI --- Connect OK!");
                    handler.sendEmptyMessage(259);
                }

                @Override
                public void onConnectionFailed() {
                    TransferLogger.error("RSSI --- Connect Failed!");
                    handler.sendEmptyMessage(260);
                }
            });
        } else {
            // A negative netId means the configuration could not be added, which is reported as
            // 260 without starting either watcher.
            final int netId = wifiAdmin.connectWifi(ssid, password, securityMode, "");
            if (netId >= 0) {
                TransferLogger.error("true addNetwork: ssid: " + ssid);
                // Reset before both watchers start, so the RSSI receiver and the polling thread
                // race to claim the single result through tryBeginConnectCallback.
                connectHandled = false;
                // The first message from the receiver unregisters it; the result is forwarded only
                // if the polling thread has not already claimed it.
                registerRssiReceiver(new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        unregisterRssiReceiver();
                        if (tryBeginConnectCallback()) {
                            switch (msg.what) {
                                case 259:
                                    TransferLogger.error("RSSI --- Connect OK!");
                                    handler.sendEmptyMessage(259);
                                    break;
                                case 260:
                                    TransferLogger.error("RSSI --- Connect Failed!");
                                    handler.sendEmptyMessage(260);
                                    break;
                            }
                        }
                    }
                }, ssid);
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        NetworkInfo.DetailedState state;
                        // Polls every 100 ms for up to 30000 ms (300 rounds) and stops as soon as
                        // either watcher claims the result. An interrupted sleep does not advance
                        // costTime, so interruptions lengthen the wait.
                        int timeout = 30000;
                        int costTime = 0;
                        while (costTime < timeout && !connectHandled) {
                            state = wifiAdmin.getWifiDetailedState(context);
                            if (state != null && (state == NetworkInfo.DetailedState.CONNECTED)) {
                                String connectedSsid = wifiAdmin.getSsid();
                                // CONNECTED alone is not enough: an assigned IP and the target
                                // SSID are both required. Being on another network, or on the
                                // right one without an address yet, triggers a disconnect and a
                                // fresh connect to netId.
                                if (wifiAdmin.getIpAddress() != 0 && connectedSsid != null
                                        && connectedSsid.replace("\"", "").equals(targetSsid)) {
                                    // connect to ap ok!
                                    boolean connectOk = tryBeginConnectCallback();
                                    if (connectOk) {
                                        unregisterRssiReceiver();
                                        TransferLogger.error("In Thread connect to ok.");
                                        handler.sendEmptyMessage(259);
                                        TransferLogger.error("" + wifiAdmin.getIpAddress());
                                        TransferLogger.error("" + WifiApManager.intToIp(wifiAdmin.getIpAddress()) + " -- ssid" + connectedSsid);
                                    }
                                    // Skips the sleep; connectHandled is now true whichever
                                    // watcher won, so the loop condition ends the loop on the next
                                    // check.
                                    continue;
                                } else {
                                    wifiAdmin.disconnectWifi(true);
                                    wifiAdmin.connectNetwork(netId);
                                }
                            }
                            try {
                                Thread.sleep(100L);
                                costTime += 100;
                            } catch (InterruptedException e1) {
                                TransferLogger.error(Log.getStackTraceString(e1));
                            }
                            // Uses the state read at the top of this round: a disconnected, failed
                            // or idle link triggers reconnect before the next poll.
                            if (state != null && (state == NetworkInfo.DetailedState.DISCONNECTED
                                    || state == NetworkInfo.DetailedState.FAILED
                                    || state == NetworkInfo.DetailedState.IDLE)) {
                                wifiAdmin.reconnect();
                            }
                        }
                        // Claims the result only if nobody has, so after a success this posts
                        // nothing and after the 30000 ms limit it posts 261.
                        if (tryBeginConnectCallback()) {
                            TransferLogger.error("in thread - fail to connect server, timeout!");
                            handler.sendEmptyMessage(261);
                        }
                    }
                });
            } else {
                handler.sendEmptyMessage(260);
                TransferLogger.error("false addNetwork: " + ssid);
            }
        }
    }

    /**
     * Test-and-set under the object lock: the first caller gets true and every later caller false
     * until connectWifi resets the flag, so each attempt produces exactly one result message. The
     * volatile field lets the polling loop see the change without locking.
     */
    private synchronized boolean tryBeginConnectCallback() {
        boolean beginCallback = false;
        if (connectHandled == false) {
            beginCallback = true;
            connectHandled = true;
        }
        return beginCallback;
    }

    public boolean disableWifi() {
        return wifiAdmin.disconnectWifi(true);
    }

    /**
     * With forgetShareCircle set, the current network's saved configuration is also removed, but
     * only when SsidHelper recognizes its SSID, so an ordinary access point stays saved. The
     * return value reflects only the disconnect, not the removal.
     */
    public boolean disconnectWifi(boolean forgetShareCircle) {
        boolean connectSuccess = false;
        if (forgetShareCircle) {
            WifiInfo wi = wifiAdmin.getConnectionInfo();
            NetAddress shareCircleHandler = SsidHelper.parseSsid(wi.getSSID());
            connectSuccess = disableWifi();
            if (shareCircleHandler != null) {
                wifiAdmin.removeNetwork(wi.getNetworkId());
            }
        } else {
            connectSuccess = wifiAdmin.disconnectWifi(true);
        }
        return connectSuccess;
    }

    /**
     * Removes each saved configuration whose quote-stripped SSID SsidHelper can parse and leaves
     * other networks saved; the catch sits outside the loop, so any exception logs and ends the
     * whole pass.
     */
    public void forgetSavedShareCircles() {
        try {
            List<WifiConfiguration> wifiConfigs = wifiAdmin.getConfiguredNetworks();
            if (wifiConfigs != null) {
                for (WifiConfiguration c : wifiConfigs) {
                    String ssid = c.SSID.replace("\"", "");
                    NetAddress shareCircleHandler = SsidHelper.parseSsid(ssid);
                    if (shareCircleHandler != null) {
                        TransferLogger.error("need to forget config: " + c.SSID + " --- shareCircleName: " + shareCircleHandler.host);
                        wifiAdmin.removeNetwork(c.networkId);
                    }
                }
            }
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * Order matters: stale configurations are dropped first, then Wi-Fi is optionally enabled and
     * a scan requested. A refused scan posts 772; otherwise the handler gets 771 with the current
     * scan results, then 770, and a delayed follow-up scan is scheduled.
     */
    public void resetWifi(final Handler handler, boolean openWifi) {
        forgetSavedShareCircles();
        if (openWifi) wifiAdmin.openWifi();
        boolean isScan = wifiAdmin.scanWifi();
        if (!isScan) {
            handler.sendEmptyMessage(772);
        } else {
            scanShareCircles(handler);
            handler.sendEmptyMessage(770);
        }
    }

    /**
     * Each register call builds a fresh receiver and sets the flag; the matching unregister clears
     * the flag before calling unregisterReceiver, so a failing unregister is not retried.
     */
    public synchronized void registerApStateReceiver(Handler handler) {
        apStateReceiver = new WifiApStatusChangeReceiver(handler);
        IntentFilter apIntentFilter = new IntentFilter();
        apIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(apStateReceiver, apIntentFilter);
        apReceiverRegistered = true;
        TransferLogger.error("Registe Create Ap Service.");
    }

    public synchronized void unregisterApStateReceiver() {
        try {
            if (apReceiverRegistered) {
                apReceiverRegistered = false;
                context.unregisterReceiver(apStateReceiver);
                TransferLogger.error("Unregiste Create Ap Service.");
            }
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * connectWifi passes the raw SSID here and acts only on codes 259 and 260 coming back through
     * handler.
     */
    public synchronized void registerRssiReceiver(Handler handler, String targetSsid) {
        rssiReceiver = new WifiRSSIChangeReceiver(handler, targetSsid);
        IntentFilter rssiIntentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(rssiReceiver, rssiIntentFilter);
        rssiReceiverRegistered = true;
        TransferLogger.error("Registe Connect Service.");
    }

    public synchronized void unregisterRssiReceiver() {
        try {
            if (rssiReceiverRegistered) {
                rssiReceiverRegistered = false;
                context.unregisterReceiver(rssiReceiver);
                TransferLogger.error("Unregiste RSSI Service.");
            }
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }

    public synchronized void registerConnectStateReceiver(Handler handler) {
        connectStateReceiver = new WifiStateChangeReceiver(handler);
        IntentFilter connectChangeIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(connectStateReceiver, connectChangeIntentFilter);
        connectReceiverRegistered = true;
        TransferLogger.error("Registe Connect Service.");
    }

    public synchronized void unregisterConnectStateReceiver() {
        try {
            if (connectReceiverRegistered) {
                connectReceiverRegistered = false;
                context.unregisterReceiver(connectStateReceiver);
                TransferLogger.error("Unregiste Connect Service.");
            }
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * Both search receivers share the handler and one flag, so they are always registered and
     * unregistered together.
     */
    public synchronized void registerSearchReceiver(Handler handler) {
        searchStateReceiver = new WifiStateChangeReceiver(handler);
        searchResultReceiver = new WifiSearchResultReceiver(handler);
        IntentFilter searchChangeIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        IntentFilter searchResultIntentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(searchStateReceiver, searchChangeIntentFilter);
        context.registerReceiver(searchResultReceiver, searchResultIntentFilter);
        searchReceiverRegistered = true;
        TransferLogger.error("Registe Search Service.");
    }

    public synchronized void unregisterSearchReceiver() {
        try {
            if (searchReceiverRegistered) {
                searchReceiverRegistered = false;
                context.unregisterReceiver(searchStateReceiver);
                context.unregisterReceiver(searchResultReceiver);
                TransferLogger.error("Unregiste Search Service.");
            }
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * Delay before each follow-up scan started by scanShareCircles; it is static and public, so
     * changing it affects every instance.
     */
    public static long searchDelayMillis = 3000L;

    public Collection<TransferTask> scanShareCircles(final Handler successHandler) {
        List<ScanResult> scanResultList = wifiAdmin.getScanResults();
        Collection<TransferTask> newCircles = new ArrayList<TransferTask>();
        if (scanResultList != null && scanResultList.size() > 0) {
            TransferLogger.error("refreshShareCircleList... get wifi list");
            // The cache is cleared only when there are new results, so a null or empty list keeps
            // the previous entries, yet the method still returns and posts an empty list.
            scanResultCache.clear();
            for (ScanResult scanResult : scanResultList) {
                NetAddress shareCircleHandler = SsidHelper.parseSsid(scanResult.SSID);
                if (shareCircleHandler != null) {
                    TransferLogger.debug("shareCircleName: " + shareCircleHandler.host + " - SSID: " + scanResult.SSID + " - appInfo: " + PeerHolder.current.appName);
                    String shareCircleName = shareCircleHandler.host;
                    int securityMode = wifiAdmin.getSecurityType(scanResult);
                    TransferTask shareCircle = new TransferTask(shareCircleName, securityMode);
                    shareCircle.displayName = scanResult.SSID;
                    shareCircle.tag = SsidHelper.generateKey(shareCircle.peerName);
                    TransferLogger.debug("Found WifiAP "+shareCircle.peerName+" created by "+ PeerHolder.current.appName);
                    // Keyed by full SSID, so two access points broadcasting the same SSID collapse
                    // into one entry, the later result winning.
                    scanResultCache.put(scanResult.SSID, shareCircle);
                }
            }
            if (scanResultCache.size() > 0) {
                newCircles.clear();
                if (scanResultCache.size() > 0) {
                    for (TransferTask shareCircle : scanResultCache.values()) {
                        if (!newCircles.contains(shareCircle)) {
                            newCircles.add(shareCircle);
                        }
                    }
                }
            }
        }
        // Posts 771 even when the list is empty; msg.obj is the same list object that is returned,
        // so receiver and caller share it.
        if (successHandler != null) {
            Message msg = new Message();
            msg.what = 771;
            msg.obj = newCircles;
            successHandler.sendMessage(msg);
            TransferLogger.error("InSearch, New Scanresult is OK.");
        }
        // Each call starts a new thread that waits searchDelayMillis (3000 ms by default) and then
        // requests another scan; nothing cancels it once started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(searchDelayMillis);
                } catch (InterruptedException e) {
                    TransferLogger.error(Log.getStackTraceString(e));
                }
                wifiAdmin.startScan();
            }

        }).start();

        return newCircles;
    }

    public void openWifi() {
        TransferLogger.error("==============================openWifi================================");
        // An enabled hotspot is stopped first; the stop result is discarded and wifiAdmin.openWifi
        // runs without waiting for the stop to finish.
        if (wifiApAdmin.isWifiApEnabled()) {
            this.stopHotspot(new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            });
        }
        wifiAdmin.openWifi();
    }

    public void closeWifi() {
        wifiAdmin.closeWifi();
    }

    /**
     * Returns whatever waitForWifiEnabled reports for the given timeout in milliseconds, for
     * example 3000 when called from toggleWifi.
     */
    public boolean ensureWifiEnabled(long timeout) {
        boolean isEnable = wifiAdmin.waitForWifiEnabled(timeout);
        return isEnable;
    }


    /**
     * Does nothing on Oreo and later. Otherwise flips the radio twice so it ends where it started:
     * an enabled radio is closed then reopened, a disabled one opened then closed.
     */
    public void toggleWifi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
        if (ensureWifiEnabled(3000)) {
            closeWifi();
            openWifi();
        } else {
            openWifi();
            closeWifi();
        }
    }

    /**
     * Snapshot of mobile data, hotspot and station state taken by save and replayed by restore;
     * RestoreHandler turns the codes from openApWithConfig or stopHotspot into the restore
     * callback.
     */
    private class SavedWifiState {
        boolean mobileDataWasEnabled;
        boolean apWasEnabled;
        boolean wifiWasEnabled;
        int savedNetworkId;
        WifiConfiguration savedApConfig;

        private WifiApRestoreCallback restoreCallback;

        /**
         * Bound to the main looper when the snapshot is created, so result codes are handled there
         * whichever thread posts them.
         */
        private RestoreHandler restoreHandler = new RestoreHandler(Looper.getMainLooper());

        void restore(WifiApRestoreCallback restoreCallback) {
            TransferLogger.error("----- Restore the phone state. -----");
            this.restoreCallback = restoreCallback;
            // Mobile data is only re-enabled, never disabled; a refused change reports onFailure,
            // but the rest of the restore still runs.
            if (mobileDataWasEnabled) {
                boolean direct = wifiApAdmin.setMobileDataEnabled(mobileDataWasEnabled);
                if (!direct && this.restoreCallback != null) {
                    this.restoreCallback.onFailure();
                }
            }
            try {
                // The saved AP configuration is written back before the hotspot is reopened or
                // stopped, and an exception here is logged without aborting the restore.
                wifiApAdmin.configureAp(savedApConfig);
            } catch (Exception e) {
                TransferLogger.error(Log.getStackTraceString(e));
            }
            try {
                // A hotspot that was on is reopened with its saved config, answering 2 or 3; one
                // that was off is stopped, answering 5 or 7, and 5 then restores station Wi-Fi in
                // RestoreHandler.
                if (apWasEnabled) {
                    TransferLogger.error("");
                    openApWithConfig(savedApConfig, false, restoreHandler);
                } else {
                    TransferLogger.error("");
                    stopHotspot(restoreHandler);
                }
            } catch (Exception e) {
                TransferLogger.error(Log.getStackTraceString(e));
                if (this.restoreCallback != null) {
                    this.restoreCallback.onFailure();
                }
            }
        }

        /**
         * savedNetworkId is -1 unless Wi-Fi was both enabled and connected; for example, Wi-Fi
         * that is enabled but not connected records -1.
         */
        void save() {
            TransferLogger.error("----- save the phone state. -----");
            mobileDataWasEnabled = wifiApAdmin.isMobileDataEnabled();
            apWasEnabled = wifiApAdmin.isWifiApEnabled();
            savedApConfig = wifiApAdmin.getWifiApConfiguration();
            wifiWasEnabled = wifiAdmin.isWifiEnabled();
            if (wifiWasEnabled && wifiAdmin.isWifiConnected()) {
                savedNetworkId = wifiAdmin.getNetworkId();
            } else {
                savedNetworkId = -1;
            }
        }

        private class RestoreHandler extends Handler {
            public RestoreHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // 5 (hotspot off) reconnects the saved network, or closes Wi-Fi if it was off, and
                // reports success even when reconnecting fails; 7 is a failure; 2 and 3 are
                // success and failure of reopening the AP.
                switch (msg.what) {
                    case 5:
                        if (wifiWasEnabled) {
                            TransferLogger.error("");
                            boolean direct = wifiAdmin.connectNetwork(savedNetworkId);
                            if (!direct) {
                                TransferLogger.error("");
                            }
                        } else {
                            wifiAdmin.closeWifi();
                        }
                        if (restoreCallback != null) {
                            restoreCallback.onSuccess();
                        }
                        break;
                    case 7:
                        if (restoreCallback != null) {
                            TransferLogger.error("");
                            restoreCallback.onFailure();
                        }
                        break;
                    case 2:
                        if (restoreCallback != null) {
                            restoreCallback.onSuccess();
                        }
                        break;
                    case 3:
                        if (restoreCallback != null) {
                            restoreCallback.onFailure();
                        }
                        break;
                }
            }
        }

    }

    private SavedWifiState savedState;

    /**
     * No-op on Oreo and later. The snapshot object is created once and overwritten on every call,
     * so only the latest save is restored.
     */
    public void saveWifiState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
        if (savedState == null) {
            TransferLogger.error("saveWifiState");
            savedState = new SavedWifiState();
        }
        savedState.save();
    }

    /**
     * On Oreo and later the callback gets onFailure at once; below that, if nothing was ever
     * saved, the callback is never invoked.
     */
    public void restoreWifiState(WifiApRestoreCallback restoreCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            restoreCallback.onFailure();
            return;
        }
        if (savedState != null) {
            TransferLogger.error("restoreWifiState  .");
            savedState.restore(restoreCallback);
        }
    }

}
