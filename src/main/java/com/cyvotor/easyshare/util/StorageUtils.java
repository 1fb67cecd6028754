package com.cyvotor.easyshare.util;

import android.os.Environment;
import android.os.StatFs;

import com.cyvotor.framework.utils.DiskUtils;

import java.io.File;

/**
 * External storage roots, sizes and the folder where partly received files wait.
 */
public class StorageUtils {

    /** Total and used bytes of one storage volume. */
    public static class StorageInfo {
        /**
         * Free space is total minus used.
         */
        public long total;
        public long used;
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStoragePath() {
        return getExternalStorageDir().getAbsolutePath();
    }

    public static String getRootPath() {
        return getExternalStoragePath();
    }

    public static String getSdcardRoot() {
        return getExternalStoragePath();
    }

    public static String getStorageRoot() {
        return getExternalStoragePath();
    }

    public static String getStorageDir() {
        return getExternalStoragePath();
    }

    /**
     * The folder received files are written under, with a trailing separator so the sender's
     * relative path (for example "trailblazer/EasyShare/pictures/a.jpg") can be appended directly.
     */
    public static String getReceiveDir() {
        // With storage at /storage/emulated/0 this gives "/storage/emulated/0/".
        return getExternalStoragePath() + File.separator;
    }

    /**
     * Null when the path does not exist. Only blocks available to apps are subtracted, so blocks
     * held back by the system count as used.
     */
    public static StorageInfo getStorageInfo(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        StorageInfo info = new StorageInfo();
        info.total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        // With 1000 blocks of 4096 bytes and 250 available, total is 4,096,000 and used 3,072,000.
        info.used = info.total - stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return info;
    }

    public static long getTotalSize() {
        return DiskUtils.getTotalSize(getRootPath());
    }

    public static long getTotalSpace() {
        return getTotalSize();
    }

    public static long getAvailableSize() {
        StorageInfo info = getStorageInfo(getRootPath());
        // A missing root reads as 0 bytes free.
        return info != null ? info.total - info.used : 0;
    }

    /** A real file size is positive; the transfer's start marker carries none. */
    public static boolean isValidSize(long size) {
        // 0 and negative sizes are rejected.
        return size > 0;
    }
}
