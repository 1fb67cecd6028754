/*
 * Sits between the shared HistoryDatabase and callers that need grouped history. getGroupedRecords
 * opens the database if needed and loads entries newest first. It then splits them into
 * CategorizedEntry groups of entries that share one modified time, with each group keyed by file
 * type and labelled with a date and joined names. deleteRecords removes the rows first and then
 * the files and thumbnails on disk.
 */
package com.cyvotor.easyshare.datatransfer.history;

import android.database.sqlite.SQLiteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.easyshare.ui.entry.CategorizedEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.framework.utils.DirectoryUtils;
import com.cyvotor.easyshare.util.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransferHistoryUtils {

    /**
     * Deletes the stored file or directory and its thumbnail from the thumbnails directory,
     * skipping empty or missing paths. File.delete removes a directory only when it is empty, so
     * directories go through DirectoryUtils.delete first.
     */
    private static void deleteRecordFiles(FileEntry entry) {
        String path = entry.getPath();
        String thumbnailName = entry.getThumbnailName();

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    DirectoryUtils.delete(file);
                }
                file.delete();
            }
        }

        if (!TextUtils.isEmpty(thumbnailName)) {
            String thumbnailPath = StoragePaths.getThumbnailsDir().getAbsolutePath() + File.separator + thumbnailName;
            File file = new File(thumbnailPath);

            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void deleteRecords(List<FileEntry> list) {
        if (!HistoryDatabase.getInstance().isDatabaseOpen()) HistoryDatabase.getInstance().openDatabase();
        HistoryDatabase.getInstance().deleteHistoryRecords(list);

        for (FileEntry entry : list) {
            deleteRecordFiles(entry);
        }
    }

    public static List<CategorizedEntry> getGroupedRecords() {
        if (!HistoryDatabase.getInstance().isDatabaseOpen()) HistoryDatabase.getInstance().openDatabase();
        List<FileEntry> list = null;

        try {
            // The exception is swallowed, and a failed read is treated like having no history.
            list = HistoryDatabase.getInstance().getHistory();
        } catch (SQLiteException e) {
            Log.getStackTraceString(e);
        }

        List<CategorizedEntry> result = new ArrayList<>();

        if (list == null || list.isEmpty()) {
            return result;
        }

        List<FileEntry> localEntries = new ArrayList<>();
        // getHistory sorts by time descending, so equal times are adjacent and one pass can cut a
        // group wherever the time changes: times 9, 9, 4 give the groups {9, 9} and {4}.
        long prev = list.get(0).getModifiedTime();
        for (FileEntry entry : list) {
            if (entry.getModifiedTime() != prev) {
                LongSparseArray<List<? extends FileEntry>> data = groupByType(localEntries);
                String name = joinFileNames(data);
                result.add(new CategorizedEntry(data, formatDate(prev), name));

                prev = entry.getModifiedTime();
                localEntries.clear();
                localEntries.add(entry);
            } else {
                localEntries.add(entry);
            }
        }

        // The last run has no later change of time to flush it, so it is added here.
        if (!localEntries.isEmpty()) {
            LongSparseArray<List<? extends FileEntry>> data = groupByType(localEntries);
            String name = joinFileNames(data);
            result.add(new CategorizedEntry(data, formatDate(prev), name));
        }

        return result;
    }

    private static String joinFileNames(LongSparseArray<List<? extends FileEntry>> data) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.size(); ++i) {
            long key = data.keyAt(i);
            List<? extends FileEntry> fileInfos = data.get(key);
            if (fileInfos != null) {
                for (int j = 0; j < fileInfos.size(); j++) {
                    FileEntry entry = fileInfos.get(j);
                    // uri holds the stored username, so each distinct sender or receiver appears
                    // once in the label.
                    if (entry != null && !names.contains(entry.uri)) {
                        names.add(entry.uri);
                    }
                }
            }
        }
        // List.toString gives "[a, b]", and cutting the brackets leaves "a, b"; an empty list
        // gives an empty string.
        String name = names.toString();
        name = name.substring(1, name.length() - 1);

        return name;
    }

    public static String formatDate(long prev) {
        String pattern = "yyyy-MM-dd";
        // A new formatter is made on each call, in the default locale and time zone, because
        // SimpleDateFormat is not thread-safe and should not be shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(prev);

        return format.format(date);
    }

    public static LongSparseArray<List<? extends FileEntry>> groupByType(List<FileEntry> list) {
        LongSparseArray<List<? extends FileEntry>> sparseArray = new LongSparseArray<>();

        for (FileEntry entry : list) {
            // Keys are FileType ordinals, and LongSparseArray keeps its keys sorted, so
            // joinFileNames visits the groups in enum order.
            long key = entry.getFileType().ordinal();
            if (sparseArray.containsKey(key)) {
                // A raw List lets the entry be added to a value typed with a wildcard.
                List value = sparseArray.get(key);
                value.add(entry);
            } else {
                List<FileEntry> value = new ArrayList<>();
                value.add(entry);
                sparseArray.put(key, value);
            }
        }
        return sparseArray;
    }
}
