/*
 * Handles package broadcasts: for a fully removed package it drops that package from
 * AppListManager, and for every action it receives it then notifies AppListManager's listeners.
 */
package com.cyvotor.easyshare.ui.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.framework.utils.log.Logger;

/**
 * 安装或卸载应用的广播Receiver
 *
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent data is a package URI whose scheme-specific part is the package name, e.g.
        // package:com.example.app yields com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        Logger.log(getClass().getSimpleName(), "packageName:" + packageName + ",action:" + action);
        if (TextUtils.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED,action)) {
            AppListManager.getInstance().removeApp(packageName);
        }
        // Runs for every action, not only removals, so listeners also hear about other package
        // events.
        AppListManager.getInstance().notifyListeners();
    }

}
