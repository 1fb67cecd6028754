/*
 * Handles a notification-click broadcast by bringing the app forward when it is not already in the
 * foreground. onReceive filters on one action string and asks ActivityLifeManager whether the app
 * is in the foreground. Only in the background case does launchApp look up the package's launcher
 * activity and start it in a new task. Lookup and launch failures are swallowed, so a click that
 * cannot launch does nothing.
 */
package com.cyvotor.easyshare.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;

import com.cyvotor.easyshare.manager.ActivityLifeManager;
import com.cyvotor.framework.utils.log.Logger;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or a broadcast with any other action, is ignored.
        if (intent != null && TextUtils.equals("com.cyvotor.easysharenotification.demon.CLICK", intent.getAction())) {
            // In the foreground the click is only logged and no activity is started.
            if (ActivityLifeManager.isForeground()) {
                Logger.info("NotificationClick", "app is run foreground");

            } else {
                launchApp(context);
            }
        }
    }

    private void launchApp(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch below turns that into a silent no-op.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.cyvotor.easyshare", 0);
            if (info != null) {
                PackageManager pm = context.getPackageManager();
                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setPackage(info.packageName);
                List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 0);
                // The first launcher activity found is used; an empty list makes next() throw
                // NoSuchElementException, which is also swallowed.
                ResolveInfo ri = list.iterator().next();
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is required because a receiver's Context is not an Activity, and
                    // starting an activity from it without this flag fails.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        UserHandle userHandle = intent.getParcelableExtra("profile");
                        if (userHandle != null && !userHandle.equals(android.os.Process.myUserHandle())) {
                            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                            launcherApps.startMainActivity(intent.getComponent(), userHandle, intent.getSourceBounds(), null);
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            // 启动失败时忽略
        }
    }

}
