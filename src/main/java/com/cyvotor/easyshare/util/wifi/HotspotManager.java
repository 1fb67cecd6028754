/*
 * Singleton that checks and turns off the Wi-Fi hotspot by calling hidden framework methods
 * through reflection. disableHotspot uses ConnectivityManager.stopTethering on Android O and later
 * and WifiManager.setWifiApEnabled before that, while the state query uses getWifiApState on every
 * version. Reflection failures are caught and turned into false or a fallback value instead of
 * being thrown.
 */
package com.cyvotor.easyshare.util.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.cyvotor.easyshare.util.network.AirplaneModeChecker;
import com.cyvotor.framework.utils.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotManager {

    private static volatile HotspotManager instance;

    private Context context;
    private WifiManager wifiManager;

    private HotspotManager(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static HotspotManager getInstance() {
        if(instance == null) {
            // Uses the same double-checked locking on AirplaneModeChecker's class as
            // BluetoothManager.
            synchronized (AirplaneModeChecker.class) {
                if(instance == null) {
                    instance = new HotspotManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    public boolean disableHotspot() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return stopTethering();
        } else {
            return disableLegacyHotspot();
        }
    }

    /**
     * Reads the current AP configuration first so setWifiApEnabled receives the existing
     * configuration while switching the hotspot off.
     */
    private boolean disableLegacyHotspot() {
        boolean result = false;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            WifiConfiguration configuration = (WifiConfiguration) method.invoke(wifiManager);
            wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, configuration, false);
            // True here, and in stopTethering, only means the reflective call returned without
            // throwing, not that the hotspot is confirmed off.
            result = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean stopTethering() {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = connectivityManager.getClass().getMethod("stopTethering", int.class);
            method.invoke(connectivityManager, 0);
            result = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isHotspotEnabled() {
        return getHotspotState() == 13;
    }

    /**
     * Returns the raw getWifiApState value. If the lookup or call throws, it returns 4, which
     * isHotspotEnabled's check for 13 treats as not enabled.
     */
    public int getHotspotState() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            return (Integer) method.invoke(wifiManager);
        } catch (Throwable ignored) {
        }
        return 4;
    }
}
