package com.cyvotor.easyshare;

import com.cyvotor.easyshare.util.pref.SharedPrefs;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test a new Application but keeps the app's static fields, so
 * SharedPrefs would go on serving the preferences of an earlier test. Forget them.
 */
public final class AppState {

    public static void resetPreferences() throws Exception {
        // Reaches the private static cache by its field name. Renaming prefsCache makes this throw
        // NoSuchFieldException.
        Field cache = SharedPrefs.class.getDeclaredField("prefsCache");
        cache.setAccessible(true);
        Map<?, ?> prefs = (Map<?, ?>) cache.get(null);
        // Clears the map while holding the map's own lock.
        synchronized (prefs) {
            prefs.clear();
        }
    }
}
