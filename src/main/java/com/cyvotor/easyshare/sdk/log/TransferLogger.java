/*
 * Static logging facade over android.util.Log; a single level threshold decides which calls print,
 * and the one-argument forms use the "TransferLog" tag.
 */
package com.cyvotor.easyshare.sdk.log;

import android.util.Log;

public class TransferLogger {
    private static String tag = "TransferLog";
    /**
     * Each method prints when level is at least its own threshold, from 16 for error up to 20 for
     * verbose. The default of 19 prints error, warn, info and debug, but not verbose.
     */
    private static int level = 19;

    /**
     * This changes the threshold for every caller; for example, setLevel(17) leaves only error and
     * warn printing.
     */
    public static void setLevel(int l) {
        level = l;
    }

    public static void error(String tag, String msg) {
        if (level >= 16)
            Log.e(tag, msg);
    }

    public static void error(String msg) {
        if (level >= 16)
            Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (level >= 17)
            Log.w(tag, msg);
    }

    public static void warn(String msg) {
        if (level >= 17)
            Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (level >= 18)
            Log.i(tag, msg);
    }

    public static void info(String msg) {
        if (level >= 18)
            Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (level >= 19)
            Log.d(tag, msg);
    }

    public static void debug(String msg) {
        if (level >= 19)
            Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (level >= 20)
            Log.v(tag, msg);
    }

}
