/*
 * Keeps an SQLite store of transfer history and of pending statistics reports behind one shared
 * instance. openDatabase builds the helper, which creates both tables on a fresh install or adds
 * the statistics table when upgrading from version 1. Insert methods open the database themselves,
 * while the delete and read methods expect it to be open already. insertHistory flattens a
 * FileEntry into a historyInfo row, and getHistory rebuilds typed entries from those rows, newest
 * first. Statistics rows are written by insertStatistics, read back as UrlReportTask objects by
 * getStatistics, and removed either one at a time or by type and action.
 */
package com.cyvotor.easyshare.datatransfer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.ContactEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.util.StoragePaths;
import com.cyvotor.easyshare.util.analytics.UrlReportTask;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase {
    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private static volatile HistoryDatabase instance = null;

    /**
     * Its callbacks run inside getWritableDatabase in openDatabase and hand the schema work to the
     * outer createTables and createStatisticsTable.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log("DBHistoryOperator", "====DatabaseHelper - onCreate - Begin to init db...");
            // A fresh install gets the current schema, with both tables, in one step.
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("DBHistoryOperator", "====DatabaseHelper - onUpgrade - Begin to upgrade db...", oldVersion, newVersion);
            // Upgrading from version 1 only adds statisticsInfo, which onCreate also builds, and
            // leaves historyInfo as it is; other old versions have no step here.
            if (oldVersion == 1) {
                createStatisticsTable(db);
            }
        }
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside the lock stops two threads that both saw null from building two instances.
     */
    public static HistoryDatabase getInstance() {
        if (instance == null) {
            synchronized (HistoryDatabase.class) {
                if (instance == null) {
                    instance = new HistoryDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the context; nothing is opened until openDatabase runs.
     */
    public HistoryDatabase() {
        context = TransferApplication.getAppContext();
    }

    /**
     * Returns early when the database is already open. Otherwise it builds a helper for the file
     * historyDB at schema version 2, and getWritableDatabase opens or creates the file, running
     * onCreate or onUpgrade as the stored version requires.
     */
    public synchronized void openDatabase() {
        if (isDatabaseOpen()) {
            return;
        }
        dbHelper = new DatabaseHelper(context, "historyDB", null, 2);
        database = dbHelper.getWritableDatabase();
    }

    public boolean isDatabaseOpen() {
        // False both before the first open and after closeDatabase, so callers use it to decide
        // whether to call openDatabase.
        return database == null ? false : database.isOpen();
    }

    /**
     * Closes the connection and then the helper. The fields still hold the closed objects, so
     * isDatabaseOpen reports false and a later openDatabase builds a new helper.
     */
    public synchronized void closeDatabase() {
        if (!isDatabaseOpen()) {
            return;
        }
        database.close();
        dbHelper.close();
    }

    public synchronized void deleteHistory(long fileId) {
        // Reads the field directly, so openDatabase must have run before this; a closed database
        // makes the call a silent no-op.
        if (!database.isOpen()) {
            return;
        }
        String[] args = { String.valueOf(fileId) };
        // Removes every row with that fileId (the indexed column), not just one, if the same file
        // was recorded more than once.
        database.delete("historyInfo", "fileId = ?", args);
    }

    public synchronized boolean insertHistory(FileEntry fileEntry, String curUser) {
        openDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("fileId", fileEntry.fileId);
        values.put("time", fileEntry.getModifiedTime());
        values.put("filepath", fileEntry.getPath());
        values.put("displayName", fileEntry.getDisplayName());
        // A null thumbnail name is stored as an empty string, which getHistory treats as no
        // thumbnail.
        values.put("thumbnailName", fileEntry.getThumbnailName() == null ? "" : fileEntry.getThumbnailName());

        // Only APK entries carry a package name; the cast relies on APK entries being AppFileEntry
        // objects, which is how getHistory builds them.
        if (fileEntry.getFileType() == TransferDefs.FileType.APK) {
            values.put("packageName", ((AppFileEntry) fileEntry).getPackageName());
        } else {
            values.put("packageName", "");
        }

        values.put("size", fileEntry.getSize());
        // The enum ordinal is stored and getHistory maps it back with fromOrdinal, so reordering
        // FileType constants would change the meaning of rows already stored.
        values.put("type", fileEntry.getFileType().ordinal());
        values.put("dir", fileEntry.isDirectory ? 1 : 0);
        // The current user goes into the username column, which getHistory reads back into the
        // entry's uri field.
        values.put("username", curUser);
        values.put("duration", fileEntry.getDuration());

        // insert returns -1 on failure instead of throwing, so the result is true only when SQLite
        // gives back a new row id.
        long id = database.insert("historyInfo", null, values);

        return id != -1 ? true : false;
    }

    public synchronized void deleteStatistics(String type, String action) {
        if (!database.isOpen()) {
            return;
        }
        String[] args = { type, action };
        // Unlike deleteStatistic, this drops all rows matching type and action, whatever their
        // cache flag or extra.
        database.delete("statisticsInfo", "type = ? AND _action = ?", args);
    }

    /**
     * Deletes a single stored row with these values, so other rows with the same type and action
     * stay until they are sent themselves.
     */
    public synchronized void deleteStatistic(String type, String action, String extra, boolean isCache) {
        if (!database.isOpen()) {
            return;
        }
        // A null or empty extra becomes "" and the flag becomes "1" or "0", the same forms
        // insertStatistics writes, so the match finds the rows it stored.
        String[] args = { type, action, TextUtils.isEmpty(extra) ? "" : extra, isCache ? "1" : "0" };
        database.delete("statisticsInfo", "_id = (SELECT _id FROM statisticsInfo"
                + " WHERE type = ? AND _action = ? AND ex1 = ? AND cache = ? LIMIT 1)", args);
    }

    public synchronized boolean insertStatistics(String type, String action, boolean isCache, String extra) {
        openDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("_action", action);
        values.put("cache", isCache ? 1 : 0);
        // ex1 holds the extra, normalised to "" in the same way deleteStatistic expects; ex2 is
        // always written empty.
        values.put("ex1", TextUtils.isEmpty(extra) ? "" : extra);
        values.put("ex2", "");

        long id = database.insert("statisticsInfo", null, values);

        return id != -1 ? true : false;
    }

    /**
     * Returns one UrlReportTask per stored row, in table order. An unopened database or an
     * SQLiteException returns whatever was collected up to that point, which may be an empty list.
     */
    public List<UrlReportTask> getStatistics() {
        List<UrlReportTask> statisticsList = new ArrayList<>();

        try {
            if (!database.isOpen()) {
                return statisticsList;
            }

            String[] selectColumns = { "type", "_action", "cache", "ex1", "ex2" };

            Cursor cursor = database.query("statisticsInfo", selectColumns, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position in the selectColumns order; ex2 is selected
                        // but not read.
                        int index = 0;
                        String type = cursor.getString(index++);
                        String action = cursor.getString(index++);
                        int cached = cursor.getInt(index++);
                        String extra = cursor.getString(index++);
                        boolean isCache = (cached == 1) ? true : false;
                        // The constructor takes action before type, the reverse of the column
                        // order.
                        UrlReportTask urlReportTask = new UrlReportTask(action, type, extra, isCache);
                        statisticsList.add(urlReportTask);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.getStackTraceString(e);
        }

        return statisticsList;
    }

    /**
     * Each deletion takes the lock separately, so the batch as a whole is not atomic.
     */
    public void deleteHistoryRecords(List<FileEntry> historyList) {
        for (FileEntry fileEntry : historyList) {
            deleteHistory(fileEntry.fileId);
        }
    }

    /**
     * Rebuilds FileEntry objects ordered newest first by time, and like deleteHistory it needs
     * openDatabase to have run. Unlike getStatistics, it lets SQLiteException propagate, and
     * TransferHistoryUtils catches it.
     */
    public List<FileEntry> getHistory() {
        List<FileEntry> historyList = new ArrayList<>();

        if (!database.isOpen()) {
            return historyList;
        }

        String[] selectColumns = {"fileId", "time", "filepath", "displayName", "thumbnailName", "packageName",
                "size", "type", "dir", "username", "duration"};

        Cursor cursor = database.query("historyInfo", selectColumns, null, null, null, null, "time DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Index 7 is the type column; its ordinal picks the entry subclass, with a
                    // plain FileEntry for any type not listed.
                    TransferDefs.FileType fileType = TransferDefs.FileType.fromOrdinal(cursor.getInt(7));
                    FileEntry fileEntry = null;
                    if (fileType == TransferDefs.FileType.APK) {
                        fileEntry = new AppFileEntry();
                        ((AppFileEntry) fileEntry).setPackageName(cursor.getString(5));
                    } else if (fileType == TransferDefs.FileType.IMAGE) {
                        fileEntry = new ImageEntry();
                    } else if (fileType == TransferDefs.FileType.AUDIO) {
                        fileEntry = new AudioEntry();
                    } else if (fileType == TransferDefs.FileType.VIDEO) {
                        fileEntry = new VideoEntry();
                    } else if (fileType == TransferDefs.FileType.DOCUMENT) {
                        fileEntry = new DocumentEntry();
                    } else if (fileType == TransferDefs.FileType.CONTACT) {
                        fileEntry = new ContactEntry();
                    } else {
                        fileEntry = new FileEntry();
                    }
                    fileEntry.setFileType(fileType);
                    fileEntry.fileId = cursor.getLong(0);
                    fileEntry.setModifiedTime(cursor.getLong(1));
                    fileEntry.setPath(cursor.getString(2));
                    fileEntry.setDisplayName(cursor.getString(3));
                    fileEntry.setThumbnailName(cursor.getString(4));
                    fileEntry.setSize(cursor.getLong(6));
                    if (cursor.getInt(8) == 1) {
                        fileEntry.isDirectory = true;
                    }
                    // Column 9 is username, stored here into uri, which TransferHistoryUtils later
                    // joins into group labels.
                    fileEntry.uri = cursor.getString(9);
                    fileEntry.setDuration(cursor.getLong(10));

                    // A non-empty thumbnail name is resolved to a full path under the thumbnails
                    // directory and kept in parentPath; for example, t1.png becomes the thumbnails
                    // directory path plus the separator plus t1.png.
                    if (!TextUtils.isEmpty(fileEntry.getThumbnailName())) {
                        String thumbPath = StoragePaths.getThumbnailsDir().getAbsolutePath() + File.separator + fileEntry.getThumbnailName();
                        fileEntry.setParentPath(thumbPath);
                    }

                    if (fileType == TransferDefs.FileType.APK) {
                        String installPath = fileEntry.getPath();
                        // A directory holds split APKs; take the icon from the base APK
                        if (!TextUtils.isEmpty(installPath) && new File(installPath).isDirectory()) {
                            File[] files = new File(installPath).listFiles();
                            // Takes the first file whose name contains base; if none matches,
                            // installPath stays the directory path.
                            for (File file : files) {
                                if ((file != null) && !TextUtils.isEmpty(file.getName()) && file.getName().contains("base")) {
                                    installPath = file.getPath();
                                    break;
                                }
                            }
                        }
                        fileEntry.icon = ApkInstaller.getInstance().getApkIcon(installPath);
                    }

                    historyList.add(fileEntry);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return historyList;
    }

    /**
     * fileId, time and filepath are not null and have no default, so an insert with a null path
     * fails and insertHistory returns false. fileId is indexed because deleteHistory filters on
     * it.
     */
    public void createTables(SQLiteDatabase db) {
        String CREATE_TABLE_HISTORY = "create table historyInfo (" +
                "_id integer primary key autoincrement, " +
                "fileId integer not null, " +
                "time integer not null, " +
                "filepath text not null, " +
                "displayName text default '', " +
                "thumbnailName text default '', " +
                "packageName text default '', " +
                "size integer default 0, " + "type integer default 0, " +
                "dir integer default 0, " + "username text default '', " +
                "duration integer default 0);";

        db.execSQL(CREATE_TABLE_HISTORY);

        final String CREATE_INDEX_HISTORY = "create index index_historyInfo on "
                + "historyInfo (fileId);";

        db.execSQL(CREATE_INDEX_HISTORY);

        createStatisticsTable(db);
    }

    /**
     * Shared by onCreate and the version-1 upgrade. There is no unique constraint, so the same
     * report can be stored many times, and deleteStatistic removes such copies one at a time.
     */
    public void createStatisticsTable(SQLiteDatabase db) {
        String CREATE_TABLE_STATISTICS = "create table statisticsInfo (" +
                "_id integer primary key autoincrement, " +
                "type text default '', " +
                "_action text default '', " +
                "cache integer default 0, " +
                "ex1 text default '', " +
                "ex2 text default '');";

        db.execSQL(CREATE_TABLE_STATISTICS);
    }
}
