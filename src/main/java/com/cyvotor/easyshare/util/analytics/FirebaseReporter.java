/*
 * Mirrors FacebookReporter for Firebase Analytics, with the same event names and common device
 * fields, logged through a FirebaseAnalytics instance obtained once for the application. The
 * singleton is created lazily with double-checked locking on a volatile field, so init runs once.
 * Each report method builds a new Bundle, calls fillCommonParams, adds its own fields and logs it.
 */
package com.cyvotor.easyshare.util.analytics;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.DebugUtil;
import com.cyvotor.easyshare.util.DeviceIdProvider;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.DateFormatUtil;

import java.util.Date;

public class FirebaseReporter {
    private static volatile FirebaseReporter instance;
    private FirebaseAnalytics analytics;

    public static FirebaseReporter getInstance() {
        if (instance == null) {
            synchronized (FirebaseReporter.class) {
                if (instance == null) {
                    instance = new FirebaseReporter();
                }
            }
        }
        return instance;
    }

    private FirebaseReporter() {
        init();
    }

    private void init() {
        // FirebaseApp.initializeApp is called explicitly only when DebugUtil.isDebug() is true;
        // otherwise getInstance is reached without it.
        if (DebugUtil.isDebug()) FirebaseApp.initializeApp(TransferApplication.getInstance());
        analytics = FirebaseAnalytics.getInstance(TransferApplication.getInstance());
    }

    /**
     * app_version goes in as an int here, while the Facebook bundle carries it as a decimal
     * string.
     */
    private void fillCommonParams(Bundle bundle) {
        bundle.putString("region", AppConfig.countryCode);
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putInt("app_version", 5);
        bundle.putString("mid", DeviceIdProvider.getDeviceId());
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
    }

    public void reportNewInstall() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        analytics.logEvent("new_install", bundle);
    }

    public void reportMainOpen() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        analytics.logEvent("main_open", bundle);
    }

    public void reportAppUpdate() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        // Reads the previous version code from the sp_app_file preferences, defaulting to 0, and
        // stores it as an int in old_version.
        int oldVersionCode = SharedPrefs.getIntFromFile("sp_app_update", 0, "sp_app_file");
        bundle.putInt("old_version", oldVersionCode);
        analytics.logEvent("appupdate", bundle);
    }

    /**
     * The date field is the current date formatted by DateFormatUtil; service_start below adds the
     * same field.
     */
    public void reportServiceAlive() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        bundle.putString("date", DateFormatUtil.formatDate(new Date()));
        analytics.logEvent("service_alive", bundle);
    }

    public void reportServiceStart() {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        bundle.putString("date", DateFormatUtil.formatDate(new Date()));
        analytics.logEvent("service_start", bundle);
    }

    public void reportEvent(String type, String action) {
        Bundle bundle = new Bundle();
        fillCommonParams(bundle);
        bundle.putString("type", type);
        analytics.logEvent(action, bundle);
    }
}
