package com.cyvotor.framework.utils.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cyvotor.framework.utils.log.Logger;

/**
 * Opens this app's page in the system Settings, where the user can grant permissions.
 */
public final class AppSettingsOpener {

    private AppSettingsOpener() {
    }

    /**
     * Starts the app details screen (ACTION_APPLICATION_DETAILS_SETTINGS) for this package. Does
     * nothing but log a warning if no Settings activity handles it.
     */
    public static void open(Activity activity) {
        // The package: URI names this app, so Settings opens this app's own details page rather
        // than a list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // A device or environment may have no activity for this action. The caller then gets
        // neither an exception nor a screen.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("AppSettingsOpener", "no settings activity for", intent, e);
        }
    }
}
