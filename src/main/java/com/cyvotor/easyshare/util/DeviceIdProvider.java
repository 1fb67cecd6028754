package com.cyvotor.easyshare.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.util.pref.SharedPrefs;

import java.util.UUID;

/**
 * The device id sent with reports: the system's ANDROID_ID, or a random id kept in preferences
 * when the system gives none.
 */
public class DeviceIdProvider {
    private static String deviceId;

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            String id = Settings.Secure.getString(
                    TransferApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = SharedPrefs.getString("key_device_id", null);
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    SharedPrefs.putString("key_device_id", id);
                }
            }
            deviceId = id;
        }
        return deviceId;
    }
}
