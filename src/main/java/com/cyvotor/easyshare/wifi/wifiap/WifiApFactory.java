package com.cyvotor.easyshare.wifi.wifiap;

import android.content.Context;
import android.text.TextUtils;

import com.cyvotor.easyshare.sdk.factory.SsidHelper;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;

/**
 * Hands out the one hotspot transfer layer of the process, so every sender, receiver and listener
 * talks to the same connection. It is set up on first use under the user's name.
 */
public class WifiApFactory {
    private static volatile WifiApFactory instance;

    private ApCallback apCallback;

    public static WifiApFactory getInstance() {
        if (instance == null) {
            synchronized (WifiApFactory.class) {
                if (instance == null) {
                    instance = new WifiApFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The SSID of a receiver of this app: 1 to 32 bytes long and carrying SsidHelper's "Share_",
     * at the start of a circle this code names, or inside the name Android gives a local-only
     * hotspot (AndroidShare_1234). Another app's code, a link for instance, is not one.
     */
    public static boolean isValidSsid(String ssid) {
        return !TextUtils.isEmpty(ssid) && ssid.getBytes().length <= 32
                && (ssid.startsWith(SsidHelper.PREFIX) || ssid.startsWith("Android" + SsidHelper.PREFIX));
    }

    public synchronized ApCallback getApCallback(Context context) {
        if (apCallback == null) {
            apCallback = new WifiAPImpl(context.getApplicationContext());
            apCallback.init(SharedPrefs.getObject("user_info").getPath());
        }
        return apCallback;
    }
}
