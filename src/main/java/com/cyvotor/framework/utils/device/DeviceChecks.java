package com.cyvotor.framework.utils.device;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.cyvotor.framework.utils.AppContext;

/**
 * Device capability and state checks used by the transfer set-up: the local-only hotspot API
 * level and the location switch (scanning for and creating hotspots needs location on from
 * Android 8).
 */
public final class DeviceChecks {

    private DeviceChecks() {
    }

    /**
     * True when WifiManager.startLocalOnlyHotspot exists, that is on API level 26 and above.
     */
    public static boolean isLocalOnlyHotspotSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True when location is switched on, through either the GPS or the network provider.
     */
    public static boolean isSatisfied() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Same check as isSatisfied: true when location is on. The transfer checklist counts its
     * location step as unmet when this is false.
     */
    public static boolean isRestricted() {
        return isSatisfied();
    }
}
