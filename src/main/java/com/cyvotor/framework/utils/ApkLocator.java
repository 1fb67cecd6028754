package com.cyvotor.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

/**
 * Package facts read from the PackageManager: APK paths, installed state, and this app's version,
 * signature and installer. Failures give "" (strings), 0 (version code) or false.
 */
public final class ApkLocator {

    private ApkLocator() {
    }

    /**
     * Path of the installed base APK of pkg (ApplicationInfo.sourceDir), or "" if it is not
     * installed.
     */
    public static String getApkPath(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }
        try {
            ApplicationInfo info = AppContext.get().getPackageManager().getApplicationInfo(pkg, 0);
            return info.sourceDir == null ? "" : info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isInstalled(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            return AppContext.get().getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This app's package name.
     */
    public static String getPackageName() {
        return AppContext.get().getPackageName();
    }

    /**
     * This app's versionCode, or 0 if it cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getOwnPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * This app's versionName, or "".
     */
    public static String getVersionName() {
        PackageInfo info = getOwnPackageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * MD5 (lowercase hex) of this app's first signing certificate, or "" if there is none.
     */
    public static String getSignature() {
        PackageInfo info = getOwnPackageInfo(PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        Signature first = info.signatures[0];
        return first == null ? "" : CodecUtils.md5(first.toByteArray());
    }

    /**
     * Package name of the store or app that installed this app (for example
     * "com.android.vending"), or "" when it was installed another way (adb, file manager).
     */
    public static String getInstallerPackageName() {
        try {
            Context context = AppContext.get();
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static PackageInfo getOwnPackageInfo(int flags) {
        try {
            Context context = AppContext.get();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
