/*
 * Drives the device's station Wi-Fi: switching it on and off, joining a network by SSID and
 * password, disconnecting, and reading scan, configuration, connection and DHCP details from
 * WifiManager. Below Android Q, joining goes through saved configurations: connectWifi finds or
 * adds one, and connectNetwork enables it and reconnects. On Q and later, requestNetworkSpecifier
 * asks ConnectivityManager for a matching network, and the shared networkCallback binds the whole
 * process to it and tells the stored listener. disconnectWifi undoes either path. Most operations
 * first poll waitForWifiEnabled for up to three seconds and give up if Wi-Fi stays off.
 */
package com.cyvotor.easyshare.sdk.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;

import java.util.List;

public class WifiAdmin {
    private static final String TAG = "WifiAdmin";

    /**
     * Last values fetched from WifiManager; each getter refreshes its field before returning it.
     */
    private WifiInfo connectionInfo;
    private List<ScanResult> scanResults;
    private List<WifiConfiguration> configuredNetworks;
    private DhcpInfo dhcpInfo;

    private Context context;
    private WifiManager wifiManager;

    ConnectivityManager connectivityManager;


    /**
     * Set by requestNetworkSpecifier and read by networkCallback; each request replaces it, so
     * only the latest caller is notified.
     */
    ConnectionListener listener;

    public WifiAdmin(Context context) {
        this.context = context;
        this.wifiManager = ((WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));

        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    public boolean closeWifi() {
        TransferLogger.error("=========================closeWifi===========================");

        // When Wi-Fi is already off this reports success without a call, and a SecurityException
        // from setWifiEnabled is also reported as true.
        if (!isWifiEnabled()) {
            return true;
        }

        try {
            return this.wifiManager.setWifiEnabled(false);
        } catch (SecurityException e) {
            return true;
        }
    }


    public int connectWifi(String ssid, String password, int type, String encryptType) {
        // Wi-Fi is switched on first where the platform allows it, then this waits up to 3 seconds.
        openWifi();
        if (waitForWifiEnabled(3000)) {
            // An existing saved configuration is reused by its network id; otherwise one is built
            // and added.
            WifiConfiguration configuredNetwork = findConfiguredNetwork(ssid);
            int netID;
            WifiConfiguration config;
            if (configuredNetwork == null) {
                // A null or empty password forces type 17 whatever the type argument says.
                if (TextUtils.isEmpty(password)) {
                    // 17: open network without password
                    config = WifiApManager.createWifiConfiguration(ssid, password, 17, encryptType);
                } else {
                    config = WifiApManager.createWifiConfiguration(ssid, password, type, encryptType);
                }
                // addNetwork gives -1 on failure; connectNetwork rejects that id, so connectWifi
                // then returns -1.
                netID = this.wifiManager.addNetwork(config);
            } else {
                netID = configuredNetwork.networkId;
            }

            TransferLogger.info(TAG, "connectWifi netID=" + netID);

            if (!connectNetwork(netID)) {
                return -1;
            }

            return netID;

        }

        TransferLogger.error(TAG, "connectWifi - wifi is not connected.");
        return -1;
    }


    public boolean connectNetwork(int netID) {
        // The result is false if Wi-Fi stays off for 3 seconds, if netID is -1, or if
        // enableNetwork refuses.
        openWifi();
        boolean res = false;
        if (waitForWifiEnabled(3000)) {
            if (netID == -1) {
                TransferLogger.error(TAG, "netid = -1，无法连接指定网络");
            } else if (this.wifiManager.enableNetwork(netID, true)) {
                this.wifiManager.saveConfiguration();
                res = reconnect();
            } else {
                TransferLogger.error(TAG, "enableNetwork failed.");
            }
        }
        return res;
    }


    public void requestNetworkSpecifier(String ssid, String pass, ConnectionListener listener) {
        // Unlike connectWifi, this does not try to switch Wi-Fi on; if it stays off it returns
        // without calling the listener.
        if (!waitForWifiEnabled(3000)) {
            TransferLogger.error("无法网络不可用");
            return;
        }

        // The SSID is matched as a prefix, so "Share" would also accept "Share-01"; the password
        // is applied as a WPA2 passphrase.
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(pass)
                .setIsHiddenSsid(false)
                .build();

        // Removing the internet capability lets a network without internet access, such as a
        // peer's hotspot, satisfy the request.
        NetworkRequest request =
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(specifier)
                        .build();
        TransferLogger.debug("==Android Q requestNetwork==");

        this.listener = listener;
        // The same callback object serves every request, and ConnectivityManager rejects a
        // callback that is already registered, so any earlier registration is dropped first.
        unregisterNetworkCallbackSafely();
        try {
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (IllegalArgumentException e) {
            TransferLogger.error("requestNetwork error=" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * On Q and later this only unbinds the process and drops the request made by
     * requestNetworkSpecifier; isRemoveAp has no effect there. A callback that was never
     * registered is left as it is.
     */
    public boolean disconnectWifi(boolean isRemoveAp) {
        TransferLogger.error("===============disconnectWifi======================");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TransferLogger.info("===============Android Q disconnectWifi======================");

            connectivityManager.bindProcessToNetwork(null);
            unregisterNetworkCallbackSafely();

            return true;
        }

        if (waitForWifiEnabled(3000)) {
            // The id is read before disconnecting so the network just left can be disabled when
            // isRemoveAp is set; -1 means no network, so nothing is disabled.
            int network = this.wifiManager.getConnectionInfo().getNetworkId();
            boolean success = this.wifiManager.disconnect();
            if (network > -1 && isRemoveAp) {
                this.wifiManager.disableNetwork(network);
            }
            return success;
        }
        // With Wi-Fi off there is nothing to leave, so this reports success.
        return true;
    }

    private void unregisterNetworkCallbackSafely() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            // The callback was not registered.
        }
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
        return this.configuredNetworks;
    }

    public int getNetworkId() {
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return 0;
        }
        return wifiInfo.getNetworkId();
    }


    /**
     * The IPv4 address comes packed into an int; 0 also stands for no connection info.
     */
    public int getIpAddress() {
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        if (this.connectionInfo == null) {
            return 0;
        }
        return this.connectionInfo.getIpAddress();
    }

    public String getSsid() {
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        if (this.connectionInfo == null) {
            return null;
        }
        return this.connectionInfo.getSSID();
    }

    public int getServerAddress() {
        this.dhcpInfo = this.wifiManager.getDhcpInfo();
        if (this.dhcpInfo == null) {
            return 0;
        }
        return this.dhcpInfo.serverAddress;
    }


    public WifiInfo getConnectionInfo() {
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        if (this.connectionInfo == null) {
            return null;
        }

        return this.connectionInfo;
    }


    public List<ScanResult> getScanResults() {
        this.scanResults = this.wifiManager.getScanResults();
        return this.scanResults;
    }


    public WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> configurations = this.wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                // Saved configurations keep the SSID wrapped in double quotes, so ssid abc is
                // compared against "\"abc\""; the first match wins.
                if (config.SSID.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        }
        return null;
    }

    public boolean isWifiConnected() {
        // Counts as connected when Wi-Fi is enabled and WifiInfo reports any non-null SSID.
        if (this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            if ((wifiInfo != null) && (wifiInfo.getSSID() != null)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public NetworkInfo.DetailedState getWifiDetailedState(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If no such network info exists, the resulting null pointer is caught and null is
            // returned.
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            TransferLogger.verbose(TAG, "isConnectedOrConnecting = " + wifiNetworkInfo.isConnectedOrConnecting());
            TransferLogger.debug(TAG, "wifiNetworkInfo.getDetailedState() = " + wifiNetworkInfo.getDetailedState());
            return wifiNetworkInfo.getDetailedState();
        } catch (NullPointerException e) {
        }
        return null;
    }

    public boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }


    public boolean waitForWifiEnabled(long timeout) {
        long startTime = System.currentTimeMillis();
        // Polls every 100 ms, so a 3000 ms timeout means about 30 sleeps. An interrupt is logged
        // and polling goes on, and the final check decides the result, so Wi-Fi that comes on
        // during the last sleep still counts.
        while ((!this.wifiManager.isWifiEnabled()) && (System.currentTimeMillis() - startTime <= timeout)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                TransferLogger.error(TAG, Log.getStackTraceString(e));
            }

        }
        return this.wifiManager.isWifiEnabled();
    }

    public boolean openWifi() {
        // From Q on apps cannot toggle Wi-Fi, so this returns false without trying; connectWifi
        // and connectNetwork ignore the result and rely on waitForWifiEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        TransferLogger.error("2222 ==============================openWifi================================");
        if (!isWifiEnabled()) {
            return this.wifiManager.setWifiEnabled(true);
        }
        return true;
    }


    public boolean reconnect() {
        return this.wifiManager.reconnect();
    }


    public int getSecurityType(ScanResult result) {
        // Capabilities are matched case-insensitively, WPA before WEP: "[WPA2-PSK-CCMP][ESS]"
        // gives 19, "[WEP][ESS]" gives 18, and "[ESS]" gives 17, the same code connectWifi uses
        // for an empty password.
        if (result.capabilities.toLowerCase().contains("wpa")) {
            return 19;
        }
        if (result.capabilities.toLowerCase().contains("wep")) {
            return 18;
        }
        return 17;
    }


    public boolean removeNetwork(int networkId) {
        try {
            return this.wifiManager.removeNetwork(networkId);
        } catch (Exception e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        }

        return false;
    }

    public boolean scanWifi() {
        if (waitForWifiEnabled(3000)) {
            startScan();
            return true;
        }
        return false;
    }


    public void startScan() {
        // startScan only triggers an asynchronous scan, so the results stored right after it come
        // from an earlier scan.
        this.wifiManager.startScan();
        this.scanResults = this.wifiManager.getScanResults();
        this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
    }


    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed();
    }

    /**
     * Shared by every request. onAvailable binds the process so later sockets use the requested
     * network even without internet access, then notifies the listener; onUnavailable only
     * notifies. The binding stays until disconnectWifi clears it.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            TransferLogger.info("连接指定网络 netID=" + network.toString());
            connectivityManager.bindProcessToNetwork(network);
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onUnavailable() {
            TransferLogger.error("无法连接指定网络");
            if (listener != null) {
                listener.onConnectionFailed();
            }
        }
    };

}
