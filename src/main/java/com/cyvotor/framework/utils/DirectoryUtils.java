package com.cyvotor.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Small file-system helpers: create and delete directories, read and write whole text files
 * (UTF-8).
 */
public final class DirectoryUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private DirectoryUtils() {
    }

    /**
     * Creates the directory at path and any missing parents. True if it exists afterwards.
     */
    public static boolean createDir(String path) {
        // Null or empty path gives false; new File("") would name the working directory.
        if (path == null || path.length() == 0) {
            return false;
        }
        return ensureDir(new File(path)) != null;
    }

    public static boolean createDirectory(String path) {
        return createDir(path);
    }

    /**
     * Creates dir and any missing parents; returns dir if it is a directory afterwards, else null.
     */
    public static File ensureDir(File dir) {
        if (dir == null) {
            return null;
        }
        // The result of mkdirs is not used because it is false when another thread made the
        // directory first; the isDirectory check after decides.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // Also null when the path exists as a regular file.
        return dir.isDirectory() ? dir : null;
    }

    /**
     * Deletes file, or a directory with everything in it. True if nothing is left at the path.
     */
    public static boolean delete(File file) {
        if (file == null) {
            // A null file counts as already deleted.
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or missing permission; the directory delete
            // below then fails unless the directory is empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; anything left behind makes the parent delete
                    // fail, and that is what gets returned.
                    delete(child);
                }
            }
        }
        // The exists check makes a path that is already gone count as success.
        return file.delete() || !file.exists();
    }

    /**
     * The whole file as UTF-8 text, or null if it is missing or cannot be read.
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Malformed UTF-8 bytes become U+FFFD replacement characters rather than failing.
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with text (UTF-8), creating parent directories first. True on
     * success.
     */
    public static boolean writeText(String text, File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // The result is ignored; if the parent cannot be made, FileOutputStream throws and
            // false is returned.
            ensureDir(parent);
        }
        OutputStream out = null;
        try {
            // false means truncate: the old content is dropped as the stream opens, so a failed
            // write leaves an empty or partial file.
            out = new FileOutputStream(file, false);
            // Null text writes an empty file.
            out.write((text == null ? "" : text).getBytes(UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are dropped, so writeText still returns true after a successful
                // write and flush.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
