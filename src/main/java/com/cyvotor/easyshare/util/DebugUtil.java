package com.cyvotor.easyshare.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.cyvotor.framework.utils.AppContext;

/**
 * Process and build checks on the application context (AppContext): whether this is the main
 * process, a debuggable build, or an application that the system has disabled.
 */
public class DebugUtil {
    /**
     * Null until init runs, and after it when the name could not be found.
     */
    private static String processName;

    /**
     * Reads the name once; isMainProcess answers true for every process until this has run.
     */
    public static void init(Context base) {
        processName = readProcessName(base);
    }

    private static String readProcessName(Context base) {
        // From API 28 the name comes straight from Application; before that it is looked up among
        // the running processes by this process's pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The main process carries the package name; ":name" processes do not. An unknown name counts
     * as the main process.
     */
    public static boolean isMainProcess() {
        Context context = AppContext.get();
        // A missing application context also counts as the main process.
        return context == null || processName == null || processName.equals(context.getPackageName());
    }

    public static boolean isDebug() {
        Context context = AppContext.get();
        // Reads the debuggable flag of the installed application; false while there is no
        // application context.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when the application has been disabled in the system's settings.
     */
    public static boolean isDisabled() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        // The default and enabled states both count as not disabled; no context also gives false.
        int state = context.getPackageManager().getApplicationEnabledSetting(context.getPackageName());
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }
}
