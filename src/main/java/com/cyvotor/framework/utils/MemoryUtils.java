package com.cyvotor.framework.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device memory size, from ActivityManager.MemoryInfo.
 */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    /**
     * Total RAM available to the kernel, in bytes; 0 if it cannot be read.
     */
    public static long getRamSize() {
        // Needs AppContext.init; before it, get() is null and this throws.
        ActivityManager manager = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            // 0 is shown as "0 B" by getTotalMemory.
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Example: 3006477107 bytes is 2.8 × 1024³, shown as "2.8 GB".
        return info.totalMem;
    }

    /**
     * Total RAM as text in powers of 1024, for example "2.8 GB".
     */
    public static String getTotalMemory() {
        return DiskUtils.formatSize(getRamSize(), false);
    }
}
