package com.cyvotor.framework.utils;

import android.os.Build;
import android.os.StatFs;

import java.util.Locale;

/**
 * Disk size queries (StatFs) and human-readable size and frequency text.
 */
public final class DiskUtils {

    private DiskUtils() {
    }

    /**
     * Total bytes of the file system holding path, or 0 if path is null or cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static long getTotalSize(String path) {
        if (path == null || path.length() == 0) {
            return 0L;
        }
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat.getBlockCountLong() * stat.getBlockSizeLong();
            }
            return (long) stat.getBlockCount() * stat.getBlockSize();
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /**
     * Bytes as text with one decimal, for example "1.5 GB". With si the units are powers of 1000
     * (kB, MB, GB), otherwise powers of 1024 (KB, MB, GB).
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        String[] units = si
                ? new String[]{"kB", "MB", "GB", "TB", "PB", "EB"}
                : new String[]{"KB", "MB", "GB", "TB", "PB", "EB"};
        double value = bytes;
        int index = -1;
        while (value >= unit && index < units.length - 1) {
            value /= unit;
            index++;
        }
        return String.format(Locale.ENGLISH, "%.1f %s", value, units[index]);
    }

    /**
     * A CPU frequency given in kHz (the unit of cpufreq's cpuinfo_max_freq) as text, for example
     * "1.8 GHz" or "800 MHz"; "unknown" if it is not positive.
     */
    public static String formatFrequency(long kHz) {
        if (kHz <= 0) {
            return "unknown";
        }
        if (kHz >= 1000000L) {
            return String.format(Locale.ENGLISH, "%.1f GHz", kHz / 1000000.0);
        }
        if (kHz >= 1000L) {
            return String.format(Locale.ENGLISH, "%d MHz", kHz / 1000L);
        }
        return kHz + " kHz";
    }
}
