package com.cyvotor.framework.utils.log;

import android.util.Log;

/**
 * A Logger printer that writes each record to logcat through android.util.Log.
 */
public class LogcatPrinter implements Logger.Printer {

    @Override
    public void print(Logger.Level level, String tag, String message) {
        // Uses the level's android.util.Log priority, so WARN goes out as Log.WARN.
        Log.println(level.priority, tag, message);
    }

    /**
     * The console printer: logcat output that follows Logger.setConsoleEnabled.
     */
    public static class ConsolePrinter extends LogcatPrinter {

        @Override
        public void print(Logger.Level level, String tag, String message) {
            // Checked for each record, so setConsoleEnabled takes effect at once without removing
            // the printer.
            if (Logger.isConsoleEnabled()) {
                super.print(level, tag, message);
            }
        }
    }
}
