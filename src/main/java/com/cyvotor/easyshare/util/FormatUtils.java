package com.cyvotor.easyshare.util;

import com.cyvotor.framework.utils.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Day keys for grouping media by date, and their display text.
 */
public class FormatUtils {

    /**
     * Turns a MediaStore date in seconds into the key of its local day: the millis of that day's
     * midnight. Two times on the same day give the same key, and a later day a larger one.
     */
    public static long normalizeDate(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Seconds become millis before the time fields are cleared; the default time zone decides
        // which day a moment falls on, so its key can differ between zones.
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A day key from normalizeDate as "yyyy-MM-dd".
     */
    public static String formatDate(long dayKey) {
        return DateFormatUtil.formatDate(new Date(dayKey));
    }
}
