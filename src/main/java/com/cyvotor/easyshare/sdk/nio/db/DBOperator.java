/*
 * Stores FileMeta records in a SQLite table named registerinfolist, held in a database file that
 * the inner SQLiteOpenHelper opens. A caller gets an instance, either shared through getInstance
 * or built directly, and calls openDatabase once. It then inserts, deletes or queries rows, and
 * finally calls close. Each insert, delete and query first checks that the connection is open; if
 * it is not, the method does nothing or returns false or an empty list. The table and its index
 * are built by createTables the first time the file is created.
 */
package com.cyvotor.easyshare.sdk.nio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.log.TransferLogger;

import java.util.ArrayList;
import java.util.List;

public class DBOperator {

    /**
     * Writable connection that stays null until openDatabase runs; the other data methods all read
     * it.
     */
    private SQLiteDatabase database;

  private DatabaseHelper dbHelper;

    private static volatile DBOperator instance;

    private final Context context;

    public DBOperator(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking means only the first call builds the instance, so any context passed
     * on a later call is ignored. The volatile field lets other threads see the finished object.
     */
    public static DBOperator getInstance(Context context) {
        if (instance == null) {
            synchronized (DBOperator.class) {
                if (instance == null) {
                    instance = new DBOperator(context);
                }
            }
        }
        return instance;
    }

  /**
   * Must run before isOpen, close or any data method, because database and dbHelper stay null
   * until here. It opens the file nearfield at schema version 1, and SQLiteOpenHelper calls
   * onCreate only when that file is first created.
   */
  public void openDatabase() {
    dbHelper = new DatabaseHelper(this.context, "nearfield", null, 1);
    database = dbHelper.getWritableDatabase();
  }

  public boolean isOpen() {
    return database.isOpen();
  }

  /**
   * Closes the connection and then the helper; after this the data methods skip their work until
   * openDatabase runs again.
   */
  public void close() {
    database.close();
    dbHelper.close();
  }

    /**
     * Deletes any row with the same uni_id first, so inserting one device repeatedly leaves a
     * single row. Fields map as size to uni_id, name to account, path to nickname, kind to
     * headimg, checksum to ip and state to port. Returns false when the database is closed or the
     * insert returns -1.
     */
    public boolean insertDevice(FileMeta device) {
        if (database.isOpen()) {
            deleteDevice(device.size);
            ContentValues cv = new ContentValues();
            cv.put("uni_id", device.size);
            cv.put("account", device.name);
            cv.put("nickname", device.path);
            cv.put("headimg", device.kind);
            cv.put("ip", device.checksum);
            cv.put("port", device.state);
            long id = database.insert("registerinfolist", null, cv);

            return id != -1;
        }
        return false;
    }

    public void deleteDevice(long id) {
        if (database.isOpen()) {
            String[] args = {String.valueOf(id)};
            database.delete("registerinfolist", "uni_id = ?", args);
        }
    }

    /**
     * Removes every row; an IllegalStateException from the delete is logged and not rethrown.
     */
    public void deleteAll() {
        if (database.isOpen()) {
            try {
                database.delete("registerinfolist", null, null);
            } catch (IllegalStateException e) {
              TransferLogger.error(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The column indexes 0 to 4 below follow this projection order. Because headimg is not
     * selected, kind on each returned FileMeta keeps its default value.
     */
    public List<FileMeta> queryDevices() {
        List<FileMeta> list = new ArrayList<>();
        if (database.isOpen()) {
            String[] projection = {
                    "uni_id",
                    "account",
                    "nickname",
                    "ip",
                    "port"
            };
            Cursor cursor = database.query("registerinfolist", projection, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FileMeta device = new FileMeta();
                        device.size = cursor.getLong(0);
                        device.name = cursor.getString(1);
                        device.path = cursor.getString(2);
                        device.checksum = cursor.getString(3);
                        device.state = cursor.getInt(4);
                        list.add(device);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return list;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("DBOperator", "DatabaseHelper - onCreate - Begin to init db...");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("DBOperator", "DatabaseHelper - onUpgrade - Begin to upgrade db...");
        }
    }

    /**
     * The index on uni_id serves the uni_id match in deleteDevice, which insertDevice also calls.
     */
    public void createTables(SQLiteDatabase db) {
        db.execSQL("create table registerinfolist (_id integer primary key autoincrement, uni_id integer not null, account text not null, nickname text not null, headimg blob, ip integer not null, port integer not null);");
        db.execSQL("create index index_registerinfo on registerinfolist (uni_id);");
    }
}
