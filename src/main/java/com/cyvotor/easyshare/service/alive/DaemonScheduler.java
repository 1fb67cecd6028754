package com.cyvotor.easyshare.service.alive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class DaemonScheduler {

  public static void registerSyncAccount(Context context) {
    final Account fakeAccount = new Account("easyshare", "easyshare.daemon");
    final AccountManager accountManager =
            (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    try {
      if (!hasAccount(accountManager, "easyshare")) {
        accountManager.addAccountExplicitly(fakeAccount, "", null);
      }
      ContentResolver.setSyncAutomatically(fakeAccount,
              "com.diditransfer.tools.daemon.provider", true);
      ContentResolver.addPeriodicSync(fakeAccount, "com.diditransfer.tools.daemon.provider",
              new Bundle(), 28800);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static boolean hasAccount(final AccountManager accountManager, final String userName) {
    if (accountManager == null || TextUtils.isEmpty(userName)) {
      return false;
    }

    final Account[] accounts;
    try {
      accounts = accountManager.getAccountsByType("easyshare.daemon");
    } catch (Exception e) {
      return false;
    }

    if (accounts == null) {
      return false;
    }

    for (Account account : accounts) {
      if (account != null && userName.equalsIgnoreCase(account.name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 设置大于5.0的条件拉活
   *
   * @param context context
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP) private static void scheduleAllJobs(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }

    // 周期任务
    scheduleJob(1, context);
    // 充电的
    scheduleJob(2, context);
    // 空闲时
    scheduleJob(3, context);
    // 联网
    scheduleJob(4, context);
  }

  /**
   * 设置条件拉活功能
   *
   * @param jobId 1 周期, 2 充电, 3 空闲, 4 联网, 5 重启服务
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP) public static void scheduleJob(int jobId, Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (scheduler == null) {
      return;
    }
    JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(),
        ReliveService.class.getName()));
    switch (jobId) {
      case 1:
        builder.setPeriodic(TimeUnit.MINUTES.toMillis(15));
        break;
      case 4:
        builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(15));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        break;
      case 2:
        builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(15));
        builder.setRequiresCharging(true);
        break;
      case 3:
        builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(15));
        builder.setRequiresDeviceIdle(true);
        break;
      case 5:
        builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(1));
        break;
      default:
        break;
    }
    builder.setPersisted(true);
    scheduler.schedule(builder.build());
  }

  public static void setDaemonEnabled(boolean enabled, Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    try {
      setReliveServiceEnabled(context, enabled);
    } catch (Throwable ignored) {
    }

    if (enabled) {
      try {
        scheduleAllJobs(context);
      } catch (Throwable ignored) {
        ignored.printStackTrace();
      }
    } else {
      try {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
      } catch (Throwable ignored) {
        ignored.printStackTrace();
      }
    }
  }

  private static void setReliveServiceEnabled(Context context, boolean enabled) {
    PackageManager packageManager = context.getPackageManager();
    if (packageManager == null) {
      return;
    }
    ComponentName jobService = new ComponentName(context.getPackageName(),
        ReliveService.class.getName());
    packageManager.setComponentEnabledSetting(jobService,
        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }
}
