package com.cyvotor.easyshare.util;

import com.cyvotor.framework.utils.DiskUtils;

/**
 * Byte counts as short text for the screens, such as "1.5 MB".
 */
public class FileSizeFormatter {

    public static String format(long bytes) {
        // formatSize and formatResultSize return exactly this text.
        return DiskUtils.formatSize(bytes, false);
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }

    public static String formatResultSize(long bytes) {
        return format(bytes);
    }
}
