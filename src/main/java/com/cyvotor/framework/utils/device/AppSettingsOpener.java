package com.cyvotor.framework.utils.device;

import android.os.Environment;

/**
 * Device storage state.
 */
public final class AppSettingsOpener {

    private AppSettingsOpener() {
    }

    /**
     * True when the primary external storage is mounted read-write.
     */
    public static boolean isExternalAvailable() {
        // MEDIA_MOUNTED_READ_ONLY counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
