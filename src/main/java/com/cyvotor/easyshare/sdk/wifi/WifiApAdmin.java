/*
 * Manages the device's own Wi-Fi hotspot and the mobile-data switch through hidden WifiManager and
 * ConnectivityManager methods, each looked up by name through reflection when called. configureAp
 * and writeApConfiguration let reflection errors reach the caller. The other methods catch
 * failures and fall back to false, null or a fixed state. configureAp first applies the open
 * hotspot profile from WifiApManager and then writes the configuration. getApState turns the raw
 * state into a WifiApManager.WifiApState, and getLocalIpAddress gives clients the hotspot owner's
 * address.
 */
package com.cyvotor.easyshare.sdk.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApAdmin {
    private static final String TAG = "WifiApAdmin";

    /**
     * Result of the last getApState call.
     */
    private WifiApManager.WifiApState apState;
    private Context context;
    public WifiManager wifiManager;

    public WifiApAdmin(Context context) {
        this.context = context;
        this.wifiManager = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * The hotspot owner's address, where a client finds its server. The system property
     * easyshare.host, when set, is returned instead (127.0.0.1 for two instances on one machine).
     */
    public static String getLocalIpAddress() {
        String host = System.getProperty("easyshare.host");
        if (host != null) {
            return host;
        }
        // A detected address in either of the two recognised subnets is mapped to that subnet's .1
        // host; otherwise the subnet is chosen by device check and API level, with the final one
        // as the default.
        String address = WifiApManager.getLocalIpAddress();
        TransferLogger.debug(TAG, "getLocalIpAddress = " + address);
        TransferLogger.warn("=======getLocalIpAddress=" + address);
        if (!TextUtils.isEmpty(address)) {
            if (address.contains("192.168.1.")) {
                return "192.168.1.1";
            }

            if (address.contains("192.168.43")) {
                return "192.168.43.1";
            }
        }

        // When WifiApManager.isHtcDevice() holds below Android M, the first subnet is used even
        // though no address was detected.
        if (WifiApManager.isHtcDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "192.168.1.1";
        }
        return "192.168.43.1";
    }


    public void configureAp(WifiConfiguration config) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        WifiApManager.applyOpenWifiApProfile(config);
        writeApConfiguration(config);
    }


    private void writeApConfiguration(WifiConfiguration config) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only a public method on the runtime class; any lookup or invocation
        // failure reaches configureAp's caller.
        Method setConfigMethod = this.wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
        setConfigMethod.invoke(this.wifiManager, config);
    }


    public WifiConfiguration getWifiApConfiguration() {
        try {
            Method wifiConfigurationMethod = this.wifiManager.getClass().getMethod("getWifiApConfiguration");
            // Any failure during lookup or invocation yields null.
            wifiConfigurationMethod.setAccessible(true);
            WifiConfiguration wifiConfiguration = (WifiConfiguration) wifiConfigurationMethod.invoke(this.wifiManager);
            return wifiConfiguration;
        } catch (Exception e) {
        }
        return null;
    }


    public WifiApManager.WifiApState getApState() {
        int state = getWifiApState();
        // The raw int, including the fallback from getWifiApState, is looked up in
        // WifiApManager.stateMap, and the result is kept in apState.
        this.apState = WifiApManager.stateMap.get(state);
        return this.apState;
    }

    public boolean isMobileDataEnabled() {
        ConnectivityManager mgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class cmClass = mgr.getClass();
        Boolean isMobileDataEnabled = false;
        try {
            // If the hidden getter cannot be found or called, a warning is logged and false is
            // returned.
            Method method = cmClass.getMethod("getMobileDataEnabled", (Class[]) null);
            isMobileDataEnabled = (Boolean) method.invoke(mgr, (Object[]) null);
        } catch (Exception e) {
            TransferLogger.warn(TAG, e.toString());
        }

        return isMobileDataEnabled;
    }

    public int getWifiApState() {
        try {
            Method wifiApState = this.wifiManager.getClass().getMethod("getWifiApState");
            return ((Integer) wifiApState.invoke(this.wifiManager, new Object[0])).intValue();
        } catch (Throwable e) {
        }
        // Fallback when the hidden API cannot be called
        return 4;
    }

    public boolean isWifiApEnabled() {
        try {
            Method isWifiApEnabledMethod = this.wifiManager.getClass().getMethod("isWifiApEnabled");
            isWifiApEnabledMethod.setAccessible(true);
            return ((Boolean) isWifiApEnabledMethod.invoke(this.wifiManager, new Object[0])).booleanValue();
        } catch (NoSuchMethodException e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        }
        return false;
    }


    public boolean setMobileDataEnabled(boolean enabled) {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> connectivityClass = Class.forName(cm.getClass().getName());
            // Reads the ConnectivityManager's private mService field and calls
            // setMobileDataEnabled on that object directly; true means only that the call did not
            // throw.
            Field iConnectivityManagerField = connectivityClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", new Class[]{Boolean.TYPE});
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, new Object[]{Boolean.valueOf(enabled)});
            return true;
        } catch (Exception e) {
            TransferLogger.debug(TAG, e.toString());
        }
        return false;
    }


    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        // Station Wi-Fi is turned off before the hotspot is started; turning the hotspot off
        // leaves station Wi-Fi as it is.
        if (enabled) {
            this.wifiManager.setWifiEnabled(false);
        }
        try {
            Method wifiApEnabledMethod = this.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});
            // Reflection and security failures are logged and give false.
            return ((Boolean) wifiApEnabledMethod.invoke(this.wifiManager, new Object[]{config, Boolean.valueOf(enabled)})).booleanValue();
        } catch (IllegalAccessException e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        } catch (NoSuchMethodException e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        } catch (SecurityException e) {
            TransferLogger.error(TAG, Log.getStackTraceString(e));
        }
        return false;
    }
}
