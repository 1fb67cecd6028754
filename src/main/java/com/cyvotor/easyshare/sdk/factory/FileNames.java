/*
 * Holds the app's storage paths and picks a file name that does not clash within a directory,
 * using the name(n).ext pattern. uniqueFileName splits the requested name at its last dot and
 * gathers the base names of same-extension entries in the directory. It sorts them so numbered
 * variants come in counter order, then walks them to find the first free counter. The name is only
 * computed; nothing is created on disk.
 */
package com.cyvotor.easyshare.sdk.factory;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理文件命名
 */
public final class FileNames {

    /**
     * 外置sdcard
     */
    public static final String nearfieldDir = Environment.getExternalStorageDirectory().getPath() + "/nearfield/";
    /**
     * Both paths are built once, when the class loads, from the external storage directory at that
     * moment.
     */
    public static final String tempDir =  Environment.getExternalStorageDirectory().getPath() + "/nearfield/tmp/";

    /**
     * 对路径进行处理来满足文件不重名
     *
     * @param dir  目标目录
     * @param path 文件名
     * @return 最后结果文件名
     */
    public static String uniqueFileName(String dir, String path) {
        File targetDir = new File(dir);
        if (TextUtils.isEmpty(path) || targetDir == null || !targetDir.exists() || !targetDir.isDirectory()) {
            return path;
        }

        String pathsuffix = "";
        String pathprefix = path;
        //获取文件的后缀名.之前的字符串
        int last = path.lastIndexOf(".");
        // A dot at index 0, as in ".cfg", counts as no extension, so the whole name becomes the
        // base.
        if (last > 0) {
            pathprefix = path.substring(0, last);
            //获取文件的后缀名
            pathsuffix = path.substring(last + 1);
        }

        String[] list = targetDir.list();
        List<String> pathList = new ArrayList<String>();
        String listpresuffix = "";
        String listprefix = "";
        for (String f : list) {
            int l = f.lastIndexOf(".");
            if (l > 0) {
                listprefix = f.substring(0, l);
                listpresuffix = f.substring(l + 1);
            } else {
                listprefix = f;
                listpresuffix = "";
            }

            // Only entries with the same extension can clash, so only their base names are kept.
            if (pathsuffix.equals(listpresuffix)) {
                pathList.add(listprefix);
            }
        }

        // Sorting by length first puts "a" before "a(1)" and "a(9)" before "a(10)", so counters
        // are visited in numeric order.
        Collections.sort(pathList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                if (a.length() != b.length()) {
                    return a.length() - b.length();
                }
                return a.compareTo(b);
            }
        });

        String maxFile = pathprefix;
        boolean isSameName = false;
        boolean maybeNeedMax = false;
        int max = 0;
        int tempInt = 0;
        String maxStr;

        for (String p : pathList) {
            if (pathprefix.equals(p)) {
                isSameName = true;
                int i = p.lastIndexOf("(");
                int j = p.lastIndexOf(")");

                // This branch runs when the requested base itself ends in (n), with ")" as its
                // last character. Its counter becomes the starting max, and later entries are
                // matched against the part before "(". For example, a(2).txt with a(3).txt present
                // gives a(4).txt.
                if (j > i && j == (last-1)) {
                    String str1 = p.substring(i + 1, j);
                    try {
                        max = Integer.parseInt(str1);
                        maybeNeedMax = true;
                        pathprefix = p.substring(0, i);
                    } catch (NumberFormatException e) {
                    }
                }
                maxFile = p;
            } else if (isSameName && p.startsWith(pathprefix + "(") && p.endsWith(")")) {
                int i = p.lastIndexOf("(");
                int j = p.lastIndexOf(")");
                if (i > 0 && j > i + 1) {
                    String tempStr = p.substring(i + 1, j);
                    try {
                        tempInt = Integer.parseInt(tempStr);
                        // A counter at most one above max continues the run, and a larger one
                        // marks a gap. For example, with a.txt, a(1).txt and a(3).txt present, the
                        // walk stops after a(1) and the result is a(2).txt.
                        if (tempInt <= (max + 1)) {
                            max = tempInt;
                            maxFile = p;
                            maybeNeedMax = true;
                            continue;
                        } else {
                            // When the gap comes straight after the plain name, max is still 0,
                            // and the a(0) built here becomes a(1) below.
                            maxFile = pathprefix + "(" + max + ")";
                            break;
                        }
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
        }

        // Without an exact match the requested name is returned as is, even if numbered copies
        // exist; an exact match with no counter found yields base(1).
        if (isSameName) {
            if (maybeNeedMax) {
                int i = maxFile.lastIndexOf("(");
                int j = maxFile.lastIndexOf(")");
                if (i > 0 && j > i + 1) {
                    maxStr = maxFile.substring(i + 1, j);
                    try {
                        int maxInt = Integer.parseInt(maxStr) + 1;
                        String prefix = maxFile.substring(0, i + 1);
                        maxFile = prefix + maxInt + ")";
                    } catch (NumberFormatException e) {
                        maxFile = pathprefix + "(1)";
                    }
                } else {
                    maxFile = pathprefix + "(1)";
                }
            } else {
                maxFile = pathprefix + "(1)";
            }
        }

        return "".equals(pathsuffix) ? maxFile : (maxFile + "." + pathsuffix);
    }

    /**
     * 获取sd卡根目录
     */
    public static String externalStorageRoot() {
        // Returns the storage root with a trailing slash only while its state is MEDIA_MOUNTED;
        // otherwise it returns null.
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            String path_sdcard = Environment.getExternalStorageDirectory().getPath();
            return path_sdcard + "/";
        }

        return null;
    }
}
