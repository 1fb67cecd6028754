/*
 * Lets code in a process other than the main one read and write the SharedPrefs files through this
 * ContentProvider. The static put*Remote helpers pack a type code, key, value and file name into
 * ContentValues and call update. The get*Remote helpers send the same fields, with the default as
 * the value, and call insert. The insert override looks the value up through SharedPrefs and
 * returns it as the last segment of a Uri, which the caller cuts off at PREFIX_LENGTH and parses.
 * The codes are shared by both sides: 1 boolean, 2 int, 3 long, 4 string, 5 float.
 */
package com.cyvotor.easyshare.util.pref;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvotor.easyshare.TransferApplication;

public class SharedPrefProvider extends ContentProvider {
    /**
     * Column names used in ContentValues; the static helpers and the insert/update overrides must
     * use the same keys for a value to reach the right branch.
     */
    private static String typeKey = "type";
    private static String keyName = "key";
    private static String valueKey = "value";
    private static String fileNameKey = "file_name";
    public static final Uri CONTENT_URI = Uri.parse("content://com.cyvotor.easyshare.main.SharedPrefProvider");
    /**
     * Adds one for the "/" that insert puts between CONTENT_URI and the value, so
     * substring(PREFIX_LENGTH) yields only the value text.
     */
    private static final int PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;
    /**
     * Resolves through the application context, so the helpers can be called without a Context;
     * getStringRemote is the only caller that checks this for null.
     */
    private static ContentResolver getResolver() {
        return TransferApplication.getAppContext().getContentResolver();
    }

    @Override
    public boolean onCreate() {
        // There is no state to set up, so creation always reports success.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Reads do not use query; they go through insert, which returns the value inside a Uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Failures in update are only printed, so the caller gets no sign that the write was lost.
     */
    public static void putStringRemote(String key, String value, String fileName) {
        ContentValues values = new ContentValues();
        // Code 4 selects the string branch in the update override.
        values.put(typeKey, 4);
        values.put(keyName, key);
        values.put(valueKey, value);
        values.put(fileNameKey, fileName);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putBooleanRemote(String key, boolean value, String fileName) {
        ContentValues values = new ContentValues();
        // Code 1 selects the boolean branch in update.
        values.put(typeKey, 1);
        values.put(keyName, key);
        values.put(valueKey, value);
        values.put(fileNameKey, fileName);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putIntRemote(String key, int value, String fileName) {
        ContentValues values = new ContentValues();
        // Code 2 selects the int branch in update.
        values.put(typeKey, 2);
        values.put(keyName, key);
        values.put(valueKey, value);
        values.put(fileNameKey, fileName);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLongRemote(String key, long value, String fileName) {
        ContentValues values = new ContentValues();
        // Code 3 selects the long branch in update.
        values.put(typeKey, 3);
        values.put(keyName, key);
        values.put(valueKey, value);
        values.put(fileNameKey, fileName);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putFloatRemote(String key, float value, String fileName) {
        ContentValues values = new ContentValues();
        // Code 5 selects the float branch in update.
        values.put(typeKey, 5);
        values.put(keyName, key);
        values.put(valueKey, value);
        values.put(fileNameKey, fileName);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default travels in the value column so the reading side can fall back to it when the key
     * is absent.
     */
    public static String getStringRemote(
            String key, String defValue, String fileName) {
        ContentValues values = new ContentValues();
        values.put(typeKey, 4);
        values.put(keyName, key);
        values.put(valueKey, defValue);
        values.put(fileNameKey, fileName);
        Uri uri;
        try {
            ContentResolver resolver = getResolver();
            if (resolver == null) {
                return defValue;
            }
            // insert is used here as a read; the returned Uri carries the stored text rather than
            // the location of a new row.
            uri = resolver.insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri != null) {
            // Returns the value as text; a null string read makes insert return no Uri, so the
            // default is returned below.
            return uri.toString().substring(PREFIX_LENGTH);
        } else {
            return defValue;
        }
    }

    /**
     * Any Throwable from the resolver, not only the two named exceptions, returns the default.
     */
    public static boolean getBooleanRemote(String key,
                                           boolean defValue, String fileName) {
        ContentValues values = new ContentValues();
        values.put(typeKey, 1);
        values.put(keyName, key);
        values.put(valueKey, defValue);
        values.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            return defValue;
        } catch (IllegalStateException e) {
            return defValue;
        } catch (Throwable e) {
            return defValue;
        }
        if (uri != null) {
            // Boolean.valueOf(String) gives true only for "true" in any letter case; any other
            // text gives false.
            return Boolean.valueOf(uri.toString().substring(PREFIX_LENGTH));
        } else {
            return defValue;
        }
    }

    public static int getIntRemote(String key, int defValue, String fileName) {
        ContentValues values = new ContentValues();
        values.put(typeKey, 2);
        values.put(keyName, key);
        values.put(valueKey, defValue);
        values.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri != null) {
            // The text after the prefix is the decimal form produced by string concatenation in
            // insert, for example "42" for 42.
            return Integer.valueOf(uri.toString().substring(PREFIX_LENGTH));
        } else {
            return defValue;
        }
    }

    public static long getLongRemote(String key, long defValue, String fileName) {
        ContentValues values = new ContentValues();
        values.put(typeKey, 3);
        values.put(keyName, key);
        values.put(valueKey, defValue);
        values.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri != null) {
            String result = uri.toString();
            // An empty Uri string means nothing could be extracted, so the default is returned.
            if (TextUtils.isEmpty(result)) {
                return defValue;
            }
            // A string no longer than PREFIX_LENGTH has no value after the "/"; for example,
            // exactly PREFIX_LENGTH characters gives an empty substring, which Long.valueOf would
            // reject.
            if (result.length() <= PREFIX_LENGTH) {
                return defValue;
            }
            return Long.valueOf(uri.toString().substring(PREFIX_LENGTH));
        } else {
            return defValue;
        }
    }

    public static float getFloatRemote(String key, float defValue, String fileName) {
        ContentValues values = new ContentValues();
        values.put(typeKey, 5);
        values.put(keyName, key);
        values.put(valueKey, defValue);
        values.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri != null) {
            String result = uri.toString();
            if (TextUtils.isEmpty(result)) {
                return defValue;
            }
            // Same length guard as getLongRemote: with nothing after the "/", the default is
            // returned instead of parsing an empty string.
            if (result.length() <= PREFIX_LENGTH) {
                return defValue;
            }
            return Float.valueOf(uri.toString().substring(PREFIX_LENGTH));
        } else {
            return defValue;
        }
    }

    /**
     * Reads one value through SharedPrefs by type code, turns it into text by concatenating onto
     * "", and returns it as CONTENT_URI + "/" + text. An unknown code leaves the text empty, which
     * the long and float readers treat as missing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String value = "";
        int type = values.getAsInteger(typeKey);
        // Concatenation turns the boolean into "true" or "false", which getBooleanRemote parses
        // back.
        if (type == 1)
            value += SharedPrefs.getBooleanFromFile(values.getAsString(keyName),
                    values.getAsBoolean(valueKey), values.getAsString(fileNameKey));
        else if (type == 4) {
            String str = SharedPrefs.getStringFromFile(values.getAsString(keyName),
                    values.getAsString(valueKey), values.getAsString(fileNameKey));
            // Only the string branch can yield null, so it is the only one that returns no Uri.
            if (str == null)
                return null;
            value += str;
        }
        else if (type == 2)
            value += SharedPrefs.getIntFromFile(values.getAsString(keyName),
                    values.getAsInteger(valueKey), values.getAsString(fileNameKey));
        else if (type == 3)
            value += SharedPrefs.getLongFromFile(values.getAsString(keyName),
                    values.getAsLong(valueKey), values.getAsString(fileNameKey));
        else if (type == 5)
            value += SharedPrefs.getFloatFromFile(values.getAsString(keyName),
                    values.getAsFloat(valueKey), values.getAsString(fileNameKey));
        // For example, an int value 7 yields the URI string followed by "/7".
        return Uri.parse(CONTENT_URI.toString() + "/" + value);
    }

    /**
     * Writes one value through SharedPrefs by the same type codes as insert; selection and
     * selectionArgs are ignored.
     */
    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        int type = values.getAsInteger(typeKey);
        if (type == 1)
            SharedPrefs.putBooleanToFile(values.getAsString(keyName),
                    values.getAsBoolean(valueKey), values.getAsString(fileNameKey));
        else if (type == 4)
            SharedPrefs.putStringToFile(values.getAsString(keyName),
                    values.getAsString(valueKey), values.getAsString(fileNameKey));
        else if (type == 2)
            SharedPrefs.putIntToFile(values.getAsString(keyName),
                    values.getAsInteger(valueKey), values.getAsString(fileNameKey));
        else if (type == 3)
            SharedPrefs.putLongToFile(values.getAsString(keyName),
                    values.getAsLong(valueKey), values.getAsString(fileNameKey));
        else if (type == 5)
            SharedPrefs.putFloatToFile(values.getAsString(keyName),
                    values.getAsFloat(valueKey), values.getAsString(fileNameKey));
        // Reports one row even for an unknown type code, where nothing was written.
        return 1;
    }

}
