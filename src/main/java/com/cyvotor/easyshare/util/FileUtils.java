package com.cyvotor.easyshare.util;

/**
 * File name helpers for the storage paths.
 */
public class FileUtils {

    /**
     * The text after the last dot of the file name, without the dot; "" when the name has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the part after the last slash is searched, so a dot in a folder name is ignored:
        // "a.b/c" gives "", "x.tar.gz" gives "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
