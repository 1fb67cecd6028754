package com.cyvotor.easyshare.sdk.factory;

import com.cyvotor.easyshare.sdk.config.NetAddress;
import com.cyvotor.framework.utils.CodecUtils;

/**
 * Names a share circle's hotspot and derives its key. The SSID is the prefix "Share_" followed by
 * the circle name, and the WPA2 key is worked out from the name alone, so a device that sees the
 * SSID in a scan can join without being told the key.
 */
public final class SsidHelper {
    public static final String PREFIX = "Share_";

    private SsidHelper() {
    }

    /**
     * A null name gives "Share_null" through string concatenation.
     */
    public static String buildSsid(String circleName) {
        return PREFIX + circleName;
    }

    /**
     * The first 12 hex digits of the MD5 of the SSID; WPA2 needs at least 8 characters.
     */
    public static String generateKey(String circleName) {
        return CodecUtils.md5(buildSsid(circleName)).substring(0, 12);
    }

    /**
     * Returns the circle name in host when the SSID (with or without the platform's quotes) is
     * one of ours, or null for any other network.
     */
    public static NetAddress parseSsid(String ssid) {
        if (ssid == null) {
            return null;
        }
        // Every quote is removed, not just an enclosing pair.
        String name = ssid.replace("\"", "");
        // The bare prefix is rejected, so host is never empty.
        if (!name.startsWith(PREFIX) || name.length() == PREFIX.length()) {
            return null;
        }
        NetAddress address = new NetAddress();
        address.host = name.substring(PREFIX.length());
        return address;
    }
}
