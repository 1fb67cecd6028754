package com.cyvotor.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and day arithmetic in the device's time zone.
 */
public final class DateFormatUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateFormatUtil() {
    }

    /**
     * The date as "yyyy-MM-dd", for example "2020-03-05".
     */
    public static String formatDate(Date date) {
        // A new SimpleDateFormat per call because the class is not thread-safe; Locale.ENGLISH
        // keeps the output independent of the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * Parses text with the SimpleDateFormat pattern; returns null if text is null or does not
     * match.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing: month 13 becomes January of the next year.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar days from the day of time (millis) to today: 0 for today, 1 for yesterday, negative
     * for a future day.
     */
    public static int daysFromNow(long time) {
        // Counts calendar days, not elapsed time: 23:00 yesterday and 01:00 today are 2 hours
        // apart but give 1.
        return (int) (localDay(System.currentTimeMillis()) - localDay(time));
    }

    /**
     * Number of the local calendar day holding millis, counted from 1970-01-01.
     */
    private static long localDay(long millis) {
        // getOffset(millis) includes daylight saving at that instant, so each side uses its own
        // offset.
        long local = millis + TimeZone.getDefault().getOffset(millis);
        long day = local / DAY_MILLIS;
        // Rounds down for instants before 1970.
        return local < 0 && local % DAY_MILLIS != 0 ? day - 1 : day;
    }
}
