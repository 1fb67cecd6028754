/*
 * Reads the local file system. listFiles turns a directory's children into FileParcelable entries
 * and hands the list to a callback, while countFiles and totalSize walk a tree recursively to
 * count regular files and add up their lengths. getPermissions builds the r/w/x string stored in
 * each entry, and listFilesIfDirectory checks readability before listing. Exceptions during
 * listing or walking are caught, so callers get whatever was gathered before the failure, possibly
 * an empty list or zero.
 */
package com.cyvotor.easyshare.ui.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileUtils {
    public static final Pattern SEPARATOR_PATTERN = Pattern.compile("/");

    public static ArrayList<FileParcelable> listFiles(String path, FileListCallback callback) {
        File file = new File(path);
        ArrayList<FileParcelable> list = new ArrayList<FileParcelable>();
        // Hidden children are listed unless the show_hide_files preference is false; it defaults
        // to true.
        boolean bShowHide = com.cyvotor.easyshare.util.pref.SharedPrefs.getBoolean("show_hide_files", true);

        try {
            if (file.exists() && file.isDirectory()) {
                // File.listFiles returns null on an I/O error; the exception that follows is
                // caught below and an empty list is delivered.
                File[] files = file.listFiles();

                for (File child : files) {
                    // Directories keep a stored size of 0; only regular files get their length.
                    long length = 0L;
                    if (!child.isDirectory()) {
                        length = child.length();
                    }

                    FileParcelable dominfo = new FileParcelable(child.getPath(), getPermissions(child), child.lastModified(), length, child.isDirectory());

                    dominfo.setName(child.getName());

                    if (child.isHidden() && !bShowHide) {
                        continue;
                    }

                    // The check uses child.length() rather than the stored length, so empty files
                    // are dropped and directories pass only when that call reports more than 0.
                    if (child.length() > 0L) {
                        list.add(dominfo);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // This runs on the calling thread, outside the try, so callback must be non-null; it gets
        // the same list that is returned.
        callback.onFilesListed(list);
        return list;
    }

    /**
     * 获取文件个数
     */
    public static int countFiles(File file) {
        // Directories themselves are not counted: a folder with two files and a subfolder holding
        // one file gives 3.
        int count = 0;

        try {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    count += countFiles(files[i]);
                } else {
                    ++count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    // 计算文件总大小
    public static long totalSize(File file) {
        // Adds file lengths at every depth; passing a plain file gives 0, since its listFiles is
        // null and the exception is caught.
        long l = 0L;

        try {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    l += totalSize(files[i]);
                } else {
                    l += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return l;
    }

    public static String getPermissions(File file) {
        // Letters keep r, w, x order and absent ones are left out, so a read-only file gives r.
        String filePermissions = "";
        if (file.canRead()) {
            filePermissions += "r";
        }
        if (file.canWrite()) {
            filePermissions += "w";
        }
        if (file.canExecute()) {
            filePermissions += "x";
        }

        return filePermissions;
    }

    public static void listFilesIfDirectory(String path, FileListCallback callback) {
        // The returned list is dropped, so entries arrive only through the callback, which is not
        // called at all for an unreadable or missing directory.
        if (isReadableDirectory(new File(path))) {
            listFiles(path, callback);
        }
    }

    public static boolean isReadableDirectory(File file) {
        return (file.canRead()) && (file.isDirectory());
    }
}
