/*
 * Typed get and put access to named SharedPreferences files, where a null or empty name means a
 * file called "__default__". Each typed method checks DebugUtil.isMainProcess(). When it returns
 * true, the method reads the preferences or edits them directly, and writes commit with apply.
 * Otherwise it forwards to the matching SharedPrefProvider remote method, which carries the call
 * through a ContentResolver. putObject and getObject store a FileThumbnail as Base64 of its Java
 * serialization in the default file and skip the process check.
 */
package com.cyvotor.easyshare.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.entry.FileThumbnail;
import com.cyvotor.easyshare.util.DebugUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public final class SharedPrefs {
	/**
	 * Holds one SharedPreferences instance per file name, guarded by synchronizing on the map
	 * itself; entries are never removed.
	 */
	private static final HashMap<String, SharedPreferences> prefsCache = new HashMap<String, SharedPreferences>();

	/**
	 * @param name
	 *            file name
	 * @return the preferences if name isn't null or empty ,<br>
	 *         or default preferences
	 */
	public static SharedPreferences getPrefs(String name) {
        Context context = TransferApplication.getAppContext();
        SharedPreferences ret = null;
		if (!TextUtils.isEmpty(name)) {
			// Lookup and insertion happen under one lock, so two threads missing at once cannot
			// both create and store an entry.
			synchronized (prefsCache) {
				ret = prefsCache.get(name);
				if (ret == null) {
					ret = context.getSharedPreferences(name, Context.MODE_PRIVATE);
					prefsCache.put(name, ret);
				}
			}
		} else {
			synchronized (prefsCache) {
				// Null and empty names share this single cache entry and file.
				ret = prefsCache.get("__default__");
				if (ret == null) {
					ret = context.getSharedPreferences("__default__",
							Context.MODE_PRIVATE);
					prefsCache.put("__default__", ret);
				}
			}
		}
		return ret;
	}

	public static void putLong(String key, long value) {
		// A null file name makes getPrefs use the "__default__" file.
		putLongToFile(key, value, null);
	}

	public static void putLongToFile(String key, long value, String fileName) {
		if (DebugUtil.isMainProcess()) {
			SharedPreferences.Editor ed = getPrefs(fileName).edit();
			ed.putLong(key, value);
			// apply updates memory at once and writes to disk in the background, so no failure is
			// reported to the caller.
			ed.apply();
		} else {
            // Outside the main process the write goes through the provider's update with type code
            // 3.
            SharedPrefProvider.putLongRemote(key, value, fileName);
		}
	}

	public static long getLong(String key, long defaultValue) {
		return getLongFromFile(key, defaultValue, null);
	}

	public static long getLongFromFile(String key, long defaultValue, String fileName) {
		if (DebugUtil.isMainProcess()) {
			// Returns defaultValue when the key is absent from the file.
			return getPrefs(fileName).getLong(key, defaultValue);
		} else {
            return SharedPrefProvider.getLongRemote(key, defaultValue, fileName);
		}
	}

	/**
	 * There is no file-less shorthand for floats; callers pass the file name, or null for the
	 * default file.
	 */
	public static void putFloatToFile(String key, float value, String fileName) {
		if (DebugUtil.isMainProcess()) {
			SharedPreferences.Editor ed = getPrefs(fileName).edit();
			ed.putFloat(key, value);
			ed.apply();
		} else {
            SharedPrefProvider.putFloatRemote(key, value, fileName);
		}
	}

	public static float getFloatFromFile(String key, float defaultValue, String fileName) {
		if (DebugUtil.isMainProcess()) {
			return getPrefs(fileName).getFloat(key, defaultValue);
		} else {
            return SharedPrefProvider.getFloatRemote(key, defaultValue, fileName);
		}
	}

	public static void putInt(String key, int value) {
        putIntToFile(key, value, null);
	}

	public static void putIntToFile(String key, int value, String fileName) {
		if (DebugUtil.isMainProcess()) {
			SharedPreferences.Editor ed = getPrefs(fileName).edit();
			ed.putInt(key, value);
			ed.apply();
		} else {
            SharedPrefProvider.putIntRemote(key, value, fileName);
		}
	}

	public static int getInt(String key, int defaultValue) {
		return getIntFromFile(key, defaultValue, null);
	}

	public static int getIntFromFile(String key, int defaultValue, String fileName) {
		if (DebugUtil.isMainProcess()) {
			return getPrefs(fileName).getInt(key, defaultValue);
		} else {
            return SharedPrefProvider.getIntRemote(key, defaultValue, fileName);
		}
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getBooleanFromFile(key, defaultValue, null);
	}

	public static boolean getBooleanFromFile(
			String key, boolean defaultValue, String fileName) {
		if (DebugUtil.isMainProcess()) {
			return getPrefs(fileName).getBoolean(key, defaultValue);
		} else {
            return SharedPrefProvider.getBooleanRemote(key, defaultValue, fileName);
		}
	}

	public static void putBoolean(String key, boolean value) {
		putBooleanToFile(key, value, null);
	}

	public static void putBooleanToFile(String key, boolean value, String fileName) {
		if (DebugUtil.isMainProcess()) {
			SharedPreferences.Editor ed = getPrefs(fileName).edit();
			ed.putBoolean(key, value);
			ed.apply();
		} else {
            SharedPrefProvider.putBooleanRemote(key, value, fileName);
		}
	}

	public static String getString(String key, String defaultValue) {
		return getStringFromFile(key, defaultValue, null);
	}

	public static String getStringFromFile(String key, String defaultValue, String fileName) {
		if (DebugUtil.isMainProcess()) {
			// Returns defaultValue only when the key is absent; a stored null string stays null.
			return getPrefs(fileName).getString(key, defaultValue);
		} else {
            return SharedPrefProvider.getStringRemote(key, defaultValue, fileName);
		}
	}

	public static void putString(String key, String value) {
        putStringToFile(key, value, null);
	}

	public static void putStringToFile(String key, String value, String fileName) {
		if (DebugUtil.isMainProcess()) {
			SharedPreferences.Editor ed = getPrefs(fileName).edit();
			ed.putString(key, value);
			ed.apply();
		} else {
            SharedPrefProvider.putStringRemote(key, value, fileName);
		}
	}

	/**
	 * Serializes the object with ObjectOutputStream, Base64-encodes it with DEFAULT flags and
	 * stores the text in the default file. It writes directly even outside the main process. On
	 * IOException nothing is stored.
	 */
	public static void putObject(String key, FileThumbnail userInfo){
		SharedPreferences.Editor ed = getPrefs(null).edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(userInfo);
			ed.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: a missing key or data that won't deserialize gives a fresh FileThumbnail
	 * built from Build.MODEL.
	 */
	public static FileThumbnail getObject(String key){
		// The fallback is built on every call, even when a stored object is found.
		FileThumbnail defaultInfo = new FileThumbnail(Build.MODEL);
		String encoded = getPrefs(null).getString(key, null);
		if(encoded == null) return defaultInfo;

		ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
		FileThumbnail userInfo = null;

		try {
			ObjectInputStream ois = new ObjectInputStream(bis);
			// A stored object of another class throws ClassCastException here, which the catch
			// turns into the fallback.
			userInfo = (FileThumbnail) ois.readObject();
		} catch (Exception e) {
			// unreadable data falls back to the default below
		}

		if (userInfo == null) return defaultInfo;

		return userInfo;
	}

}
