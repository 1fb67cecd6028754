package com.cyvotor.framework.utils.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logging front end. A record is built from a tag and message parts and handed to every
 * printer added with addPrinter (console, file); LevelFilter printers instead decide which records
 * are handed on. Nothing is printed until start() has been called, nor while logging is disabled.
 */
public final class Logger {

    /**
     * Severity of a record, in increasing order; each maps to an android.util.Log priority.
     */
    public enum Level {
        /**
         * ThresholdFilter compares ordinals, so new levels must be inserted in order of severity.
         */
        VERBOSE(Log.VERBOSE, 'V'),
        DEBUG(Log.DEBUG, 'D'),
        INFO(Log.INFO, 'I'),
        WARN(Log.WARN, 'W'),
        ERROR(Log.ERROR, 'E');

        final int priority;
        final char letter;

        Level(int priority, char letter) {
            this.priority = priority;
            this.letter = letter;
        }
    }

    /**
     * Receives every record that passes the filters.
     */
    public interface Printer {
        void print(Level level, String tag, String message);
    }

    /**
     * Copy-on-write lists let printers be added while other threads iterate without locking. Adds
     * are rare; reads happen on every record.
     */
    private static final List<Printer> printers = new CopyOnWriteArrayList<Printer>();
    private static final List<LevelFilter> filters = new CopyOnWriteArrayList<LevelFilter>();

    /**
     * Volatile because these switches may be flipped on one thread while others log.
     */
    private static volatile boolean enabled = true;
    private static volatile boolean started;
    private static volatile boolean consoleEnabled = true;
    /**
     * Off by default; when on, every record builds a stack trace.
     */
    private static volatile boolean showStack;
    private static volatile String defaultTag = "Logger";

    private Logger() {
    }

    /**
     * Master switch: while false every record is dropped.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Tag used by the forms that take only a message.
     */
    public static void setTag(String tag) {
        // A null or empty tag keeps the current default.
        if (tag != null && tag.length() > 0) {
            defaultTag = tag;
        }
    }

    /**
     * Adds a printer. A LevelFilter is not printed to; each one must accept a record's level for
     * the record to reach any printer.
     */
    public static void addPrinter(Printer printer) {
        // A filter never goes into printers, so it neither prints nor counts toward the empty
        // check in print.
        if (printer instanceof LevelFilter) {
            filters.add((LevelFilter) printer);
        } else if (printer != null) {
            // Duplicates are not checked; adding the same printer twice prints each record twice.
            printers.add(printer);
        }
    }

    /**
     * Starts handing records to the printers; records logged earlier are dropped.
     */
    public static void start() {
        // There is no stop; once set, started stays true.
        started = true;
    }

    /**
     * Switches output of the console (logcat) printer.
     */
    public static void setConsoleEnabled(boolean enable) {
        consoleEnabled = enable;
    }

    /**
     * When true, each message ends with the caller's source position.
     */
    public static void setShowStack(boolean show) {
        showStack = show;
    }

    static boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    public static void log(String message) {
        // Wrapping in a one-element array makes a null message print "null".
        print(Level.VERBOSE, null, new Object[]{message});
    }

    /**
     * Verbose record: args are joined with spaces; a Throwable is written as its stack trace.
     */
    public static void log(String tag, Object... args) {
        print(Level.VERBOSE, tag, args);
    }

    public static void logWithTag(String tag, Object... args) {
        log(tag, args);
    }

    public static void d(String message) {
        debug(message);
    }

    public static void debug(String message) {
        print(Level.DEBUG, null, new Object[]{message});
    }

    public static void debug(String tag, Object... args) {
        print(Level.DEBUG, tag, args);
    }

    public static void info(String tag, Object... args) {
        print(Level.INFO, tag, args);
    }

    public static void warn(String tag, Object... args) {
        print(Level.WARN, tag, args);
    }

    public static void error(String message) {
        print(Level.ERROR, null, new Object[]{message});
    }

    public static void error(String tag, Object... args) {
        print(Level.ERROR, tag, args);
    }

    private static void print(Level level, String tag, Object[] args) {
        // Checked before formatting, so dropped records cost no string building.
        if (!enabled || !started || printers.isEmpty()) {
            return;
        }
        // Every filter must accept; one rejection drops the record for all printers.
        for (LevelFilter filter : filters) {
            if (!filter.accept(level)) {
                return;
            }
        }
        String message = format(args);
        if (showStack) {
            String caller = findCaller();
            if (caller != null) {
                message = message + " (at " + caller + ")";
            }
        }
        // A null or empty tag falls back to defaultTag.
        String recordTag = tag == null || tag.length() == 0 ? defaultTag : tag;
        for (Printer printer : printers) {
            try {
                printer.print(level, recordTag, message);
            } catch (RuntimeException e) {
                // A failing printer must not break the caller or the other printers.
            }
        }
    }

    private static String format(Object[] args) {
        // Reached when a caller passes a null array explicitly, as in log(tag, (Object[]) null).
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // A space is added only once something has been written, so ("", "x") gives "x".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Prints the full stack trace with its causes; trim drops the trailing newline.
            if (arg instanceof Throwable) {
                StringWriter writer = new StringWriter();
                ((Throwable) arg).printStackTrace(new PrintWriter(writer));
                sb.append(writer.toString().trim());
            } else {
                // String.valueOf prints null args as "null": ("a", 1, null) gives "a 1 null".
                sb.append(String.valueOf(arg));
            }
        }
        return sb.toString();
    }

    /**
     * Source position of the first stack frame outside this class, for example
     * "com.example.Foo.bar(Foo.java:12)".
     */
    private static String findCaller() {
        // Frames inside Logger are skipped, so the first other frame is the code that called the
        // logging method.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(Logger.class.getName())) {
                return element.toString();
            }
        }
        return null;
    }
}
