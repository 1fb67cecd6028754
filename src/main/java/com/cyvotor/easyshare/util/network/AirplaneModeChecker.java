package com.cyvotor.easyshare.util.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.cyvotor.framework.utils.AppContext;

/**
 * Reads the radio state the transfer checklist depends on: airplane mode, Wi-Fi and a running VPN.
 */
public class AirplaneModeChecker {
    private static volatile AirplaneModeChecker instance;

    public static AirplaneModeChecker getInstance() {
        if (instance == null) {
            synchronized (AirplaneModeChecker.class) {
                if (instance == null) {
                    instance = new AirplaneModeChecker();
                }
            }
        }
        return instance;
    }

    private AirplaneModeChecker() {
    }

    public boolean isAirplaneModeOn() {
        Context context = AppContext.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * The WLAN step is met while Wi-Fi is on.
     */
    public boolean isSatisfied() {
        return isWifiEnabled();
    }

    /**
     * The VPN step is unmet while a VPN network is up.
     */
    public boolean isRestricted() {
        return isVpnActive();
    }

    public boolean isVpnBlocking() {
        return isVpnActive();
    }

    public void openWlanSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isVpnActive() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (Network network : manager.getAllNetworks()) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
                return false;
            }
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted
            return false;
        }
    }
}
