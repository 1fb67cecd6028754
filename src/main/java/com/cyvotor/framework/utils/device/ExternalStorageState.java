package com.cyvotor.framework.utils.device;

import android.os.Environment;

/**
 * Device storage state.
 */
public final class ExternalStorageState {

    private ExternalStorageState() {
    }

    /**
     * True when the primary external storage is mounted read-write.
     */
    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
