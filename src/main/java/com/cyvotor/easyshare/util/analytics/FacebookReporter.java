/*
 * Sends app lifecycle and generic events to the Facebook App Events logger. The single instance
 * initializes the SDK, activates the app and creates its logger on first use, all against the
 * application object. Every report method builds a fresh Bundle, fills the shared device and app
 * fields through fillCommonParams and adds any event-specific field. It then logs the bundle under
 * a fixed event name or, in reportEvent, under the given action.
 */
package com.cyvotor.easyshare.util.analytics;

import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.DeviceIdProvider;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.DateFormatUtil;

import java.util.Date;
import java.util.Locale;

public class FacebookReporter {
    private static volatile FacebookReporter instance;
    private AppEventsLogger logger;

    public static FacebookReporter getInstance() {
        if (instance == null) {
            synchronized (FacebookReporter.class) {
                if (instance == null) {
                    instance = new FacebookReporter();
                }
            }
        }
        return instance;
    }

    private FacebookReporter() {
        init();
    }

    private void init() {
        FacebookSdk.sdkInitialize(TransferApplication.getInstance());
        AppEventsLogger.activateApp(TransferApplication.getInstance());
        logger = AppEventsLogger.newLogger(TransferApplication.getInstance());
    }

    /**
     * Numeric fields are stored as strings here, unlike FirebaseReporter, which stores app_version
     * as an int; Locale.US keeps the digits ASCII whatever the device locale.
     */
    private void fillCommonParams(Bundle bundle) {
        bundle.putString("region", AppConfig.countryCode);
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putString("app_version", String.format(Locale.US, "%d", 5));
        bundle.putString("mid", DeviceIdProvider.getDeviceId());
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
    }

    public void reportNewInstall() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        logger.logEvent("new_install", bundle);
    }

    public void reportMainOpen() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        logger.logEvent("main_open", bundle);
    }

    public void reportAppUpdate() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        // Reads the previous version code from the sp_app_file preferences; with nothing stored,
        // the event carries old_version "0".
        int oldVersionCode = SharedPrefs.getIntFromFile("sp_app_update", 0, "sp_app_file");
        bundle.putString("old_version", String.format(Locale.US, "%d", oldVersionCode));
        logger.logEvent("appupdate", bundle);
    }

    public void reportServiceAlive() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        bundle.putString("date", DateFormatUtil.formatDate(new Date()));
        logger.logEvent("service_alive", bundle);
    }

    public void reportServiceStart() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        bundle.putString("date", DateFormatUtil.formatDate(new Date()));
        logger.logEvent("service_start", bundle);
    }

    /**
     * The action becomes the event name and the type a parameter: type "app_env" with action
     * "app_open" logs event app_open with type=app_env.
     */
    public void reportEvent(String type, String action) {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        bundle.putString("type", type);
        logger.logEvent(action, bundle);
    }
}
