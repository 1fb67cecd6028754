package com.cyvotor.easyshare.sdk.factory;

import android.net.wifi.WifiConfiguration;
import android.os.Build;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the hotspot side: Wi-Fi configurations for the security type codes used across sdk
 * (17 open, 18 WEP, 19 WPA/WPA2), the hidden hotspot state codes, and the device's own address.
 */
public class WifiApManager {

    public enum WifiApState {
        DISABLING, DISABLED, ENABLING, ENABLED, FAILED
    }

    /**
     * Hotspot state codes from the hidden WifiManager.getWifiApState: 10 to 14 from Android 4.0,
     * 0 to 4 before it, each in the order of WifiApState.
     */
    public static final Map<Integer, WifiApState> stateMap = new HashMap<>();

    static {
        WifiApState[] states = WifiApState.values();
        for (int i = 0; i < states.length; i++) {
            // Each state sits under two codes, e.g. ENABLED under 3 and 13; the two ranges do not
            // overlap.
            stateMap.put(i, states[i]);
            stateMap.put(10 + i, states[i]);
        }
    }

    /**
     * SSID and key are quoted as the platform stores them; encryptType is not used.
     */
    public static WifiConfiguration createWifiConfiguration(String ssid, String password, int type, String encryptType) {
        WifiConfiguration config = new WifiConfiguration();
        // Without quotes the platform reads the SSID as hex.
        config.SSID = "\"" + ssid + "\"";
        // Only 18 and 19 use the password; 17 and any other code give an open network.
        if (type == 18) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Both open and shared-key authentication are allowed, so either WEP mode can connect.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 19) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // WPA and WPA2 with both ciphers are allowed, so the profile fits either kind of
            // access point.
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * The first IPv4 address of this device that is not a loopback address, or null.
     */
    public static String getLocalIpAddress() {
        try {
            // A null interface list makes Collections.list throw NullPointerException, which is
            // caught and gives null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // With several IPv4 interfaces, the result depends on enumeration order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return null;
        }
        return null;
    }

    public static boolean isHtcDevice() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("htc");
    }

    /**
     * HTC devices keep their hotspot settings in a separate mWifiApProfile inside the
     * configuration; this copies the SSID and BSSID into it as an open hotspot with DHCP. Other
     * devices have no such profile and are left as they are.
     */
    public static void applyOpenWifiApProfile(WifiConfiguration config) throws NoSuchFieldException, IllegalAccessException {
        if (!isHtcDevice()) {
            return;
        }
        // Throws NoSuchFieldException to the caller if a device matching "htc" lacks this field.
        Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
        profileField.setAccessible(true);
        Object profile = profileField.get(config);
        if (profile == null) {
            return;
        }
        Class<?> profileClass = profile.getClass();
        profileClass.getDeclaredField("SSID").set(profile, config.SSID);
        profileClass.getDeclaredField("BSSID").set(profile, config.BSSID);
        // Each value must match its field's type, or the reflective set throws
        // IllegalArgumentException.
        profileClass.getDeclaredField("secureType").set(profile, "open");
        profileClass.getDeclaredField("dhcpEnable").setInt(profile, 1);
    }

    /**
     * Compares two SSIDs ignoring the quotes the platform may wrap them in.
     */
    public static boolean ssidEquals(String ssid1, String ssid2) {
        if (ssid1 == null || ssid2 == null) {
            // Two nulls are equal; a null is never equal to a string.
            return ssid1 == ssid2;
        }
        return ssid1.replace("\"", "").equals(ssid2.replace("\"", ""));
    }

    /**
     * Dotted form of an address as WifiInfo and DhcpInfo give it, lowest byte first.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
