package com.cyvotor.framework.utils.log;

import android.content.Context;

import com.cyvotor.framework.utils.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Logger printer that appends each record as one line to "log/log.txt" in the app's files dir.
 * When that file passes 1 MB it is renamed to "log.txt.1" (replacing the older one) and a new file
 * is started.
 */
public class FilePrinter implements Logger.Printer {

    private static final long MAX_SIZE = 1024L * 1024L;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Not thread-safe; it is only used inside the synchronized print.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Private, so instances come from Builder.
     */
    private FilePrinter() {
    }

    @Override
    public synchronized void print(Logger.Level level, String tag, String message) {
        // Synchronized so one thread's rotation and append cannot interleave with another's.
        File file = getLogFile();
        if (file == null) {
            return;
        }
        // The size is checked before writing, so the file can pass 1 MB by one record. With one
        // old generation kept, about 2 MB at most stays on disk.
        if (file.length() > MAX_SIZE) {
            File old = new File(file.getPath() + ".1");
            old.delete();
            // If the rename fails, this record is still appended to the oversized file and
            // rotation is tried again on the next record.
            file.renameTo(old);
        }
        String line = timeFormat.format(new Date()) + " " + level.letter + "/" + tag + ": " + message + "\n";
        OutputStream out = null;
        try {
            // Opened and closed per record, so no stream stays open between calls.
            out = new FileOutputStream(file, true);
            out.write(line.getBytes(UTF_8));
        } catch (IOException e) {
            // The record is lost; logging must not fail the caller.
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private File getLogFile() {
        Context context = AppContext.get();
        if (context == null || context.getFilesDir() == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "log");
        // The record is dropped when the directory cannot be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "log.txt");
    }

    /**
     * The file printer with its default location; pass it to Logger.addPrinter.
     */
    public static class Builder extends FilePrinter {
    }
}
