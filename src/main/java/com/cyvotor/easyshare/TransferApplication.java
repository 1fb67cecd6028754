/*
 * Sets up the process-wide application object: attachBaseContext stores the instance and
 * initialises framework helpers before any onCreate code runs. onCreate then registers crash
 * reporting and logging. Unless the app reports itself disabled, it records install and upgrade
 * analytics, runs a throttled server fetch, starts the transfer service and registers activity
 * lifecycle tracking. The install and upgrade bookkeeping lives in one shared-preferences file,
 * and it and the server fetch run only in the main process.
 */
package com.cyvotor.easyshare;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.cyvotor.easyshare.config.ServerApi;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.manager.ActivityLifeManager;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.receiver.InstallReferrerHelper;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.service.TransferService;
import com.cyvotor.easyshare.util.DebugUtil;
import com.cyvotor.easyshare.util.analytics.FacebookReporter;
import com.cyvotor.easyshare.util.analytics.FirebaseReporter;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.crash.CrashReporter;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.ApkLocator;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.log.FilePrinter;
import com.cyvotor.framework.utils.log.LevelFilter;
import com.cyvotor.framework.utils.log.LogcatPrinter;
import com.cyvotor.framework.utils.log.Logger;

public class TransferApplication extends MultiDexApplication {

    /**
     * Assigned in attachBaseContext, so getInstance and getAppContext return null only before the
     * application has been attached.
     */
    private static TransferApplication instance;

    public static TransferApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;

        // 初始化framework
        AppContext.init(this);

        // Initialised here so onCreate can later ask isDisabled and isMainProcess.
        DebugUtil.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting comes first so failures in the rest of start-up are covered; it and the
        // logger are set up even when the app is disabled.
        CrashReporter.getInstance().register();
        initLogger();
        if (DebugUtil.isDisabled()) {
            // 如果应用被禁用了. 则不进行后续的初始化
            return;
        }
        //安装及升级埋点逻辑,仅主进程上报
        initInstallAndUpdate();
        //更新推荐应用配置
        checkUpdateConfig();

        // 启动传送服务
        TransferService.startByWake(this, "TransferApplication");

        //register activity Lifecycle
        ActivityLifeManager.register(this);

        //set Logger Level
        TransferLogger.setLevel(15);

        Logger.info("Channel", "channel:" + AppConfig.channel);
    }

    //初始化日志模块
    private void initLogger() {
        // Logging is off while printers and options change and is turned back on at the end, so
        // nothing prints with a half-built setup.
        Logger.setEnabled(false);
        Logger.setTag("transfer");
        Logger.addPrinter(new LogcatPrinter.ConsolePrinter());
        Logger.start();
        Logger.addPrinter(new FilePrinter.Builder());
        Logger.addPrinter(new LevelFilter.ThresholdFilter(Logger.Level.ERROR));
        Logger.setConsoleEnabled(true);
        Logger.setShowStack(true);
        Logger.setEnabled(true);
    }

    private void initInstallAndUpdate() {
        if (!DebugUtil.isMainProcess()) {
            //仅主进程上报
            return;
        }

        // The default is false, so this reads false on the first main-process run; the block
        // writes true, so the new-install reports fire once per install data.
        boolean isNewInstall = SharedPrefs.getBooleanFromFile("sp_app_new_install", false, "sp_app_file");
        if (!isNewInstall) {
            // facebook广告, 新安装
            FacebookReporter.getInstance().reportNewInstall();
            // firebase, 新安装
            FirebaseReporter.getInstance().reportNewInstall();
            // 新安装
            StatisticsQueue.getInstance().sendWithEx1("app_env", "app_new_install_referrer", ApkLocator.getInstallerPackageName(), false);
            StatisticsQueue.getInstance().sendWithEx1("app_env", "app_new_install_pkgname", ApkLocator.getPackageName(), false);
            StatisticsQueue.getInstance().sendWithEx1("app_env", "app_new_install_signature", ApkLocator.getSignature(), false);
            StatisticsQueue.getInstance().sendNormal("app_env", "app_new_install", true);
            SharedPrefs.putBooleanToFile("sp_app_new_install", true, "sp_app_file");
            // Storing 5 here makes the upgrade check below read 5 on the same run, so 5 < 5 is
            // false and a fresh install is not also reported as an upgrade.
            SharedPrefs.putIntToFile("sp_app_update", 5, "sp_app_file");
            SharedPrefs.putLongToFile("sp_app_install_time", System.currentTimeMillis(),
                    "sp_app_file");

            InstallReferrerHelper.requestInstallReferrer();

        }

        int localVersionCode = SharedPrefs.getIntFromFile("sp_app_update", 0, "sp_app_file");
        // Only a stored marker below 5, such as the default 0 on data kept from an earlier
        // install, counts as an upgrade; raising it to 5 afterwards sends the event once.
        if (localVersionCode < 5) {
            FacebookReporter.getInstance().reportAppUpdate();
            FirebaseReporter.getInstance().reportAppUpdate();
            StatisticsQueue.getInstance().sendNormal("app_env", "app_update", true);
            SharedPrefs.putIntToFile("sp_app_update", 5, "sp_app_file");
            SharedPrefs.putLongToFile("sp_app_last_update_time", System.currentTimeMillis(),
                    "sp_app_file");

            // Resetting to 0 lets the interval check in ServerApi.checkUpdate pass on this start,
            // since checkUpdateConfig runs right after this method.
            ServerPrefs.saveLastHttpReqTime(0);
        }
    }

    private void checkUpdateConfig() {
        // Keeps other processes from repeating the fetch.
        if (DebugUtil.isMainProcess()) {
            ServerApi.checkUpdate();
        }
    }

}
