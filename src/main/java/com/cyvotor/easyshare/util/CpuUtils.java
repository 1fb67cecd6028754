package com.cyvotor.easyshare.util;

import android.os.Build;
import android.os.Environment;

import com.cyvotor.framework.utils.DiskUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Processor facts for reports and feedback, read from /proc and /sys where the device has them.
 */
public class CpuUtils {

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getModel() {
        // The "Hardware" line is tried first, then "model name"; when neither has a value,
        // Build.HARDWARE is used.
        String model = readCpuInfo("Hardware");
        if (model == null) {
            model = readCpuInfo("model name");
        }
        return model != null ? model : Build.HARDWARE;
    }

    public static String getCpuId() {
        String serial = readCpuInfo("Serial");
        return serial != null ? serial : Build.HARDWARE;
    }

    /**
     * The current frequency of the first core in kHz, or its maximum when the current one can't
     * be read.
     */
    public static long getFrequency() {
        // A missing or unreadable file reads as 0, which falls back to the maximum; that can be 0
        // as well.
        long current = readLong("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        return current > 0 ? current : getMaxFrequency();
    }

    /** The maximum frequency of the first core in kHz, 0 when unknown. */
    public static long getMaxFrequency() {
        return readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /** The size in bytes of the data partition. */
    public static long getHdSize() {
        return DiskUtils.getTotalSize(Environment.getDataDirectory().getPath());
    }

    /**
     * Returns the value of the first line whose text before the first colon matches key, ignoring
     * case and surrounding spaces: "model name\t: X" matches "model name" and gives "X". An empty
     * value, a missing key or an unreadable file give null.
     */
    private static String readCpuInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    String value = line.substring(colon + 1).trim();
                    return value.isEmpty() ? null : value;
                }
            }
        } catch (Exception e) {
            // no cpuinfo on this device
        }
        return null;
    }

    /**
     * Parses only the first line; an empty file, text that is not a number or any read error gives
     * 0.
     */
    private static long readLong(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
