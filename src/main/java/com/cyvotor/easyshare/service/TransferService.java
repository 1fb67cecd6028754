package com.cyvotor.easyshare.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.notification.NotificationHelper;
import com.cyvotor.easyshare.receiver.NotificationClickReceiver;
import com.cyvotor.easyshare.service.alive.DaemonScheduler;
import com.cyvotor.easyshare.service.alive.receiver.DaemonReceiver;
import com.cyvotor.easyshare.util.analytics.ReportScheduler;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.crash.CrashReporter;
import com.cyvotor.framework.utils.log.Logger;
import com.cyvotor.framework.utils.ThreadUtils;

public class TransferService extends Service {
  private DaemonReceiver daemonReceiver;
  private NotificationClickReceiver clickReceiver;
  private boolean wakeHandled = false;
  public static volatile int transferring = -1;

  public static void startByWake(Context context, String whoWakeMe) {
    Intent wakeIntent = new Intent(context, TransferService.class);
    Bundle wakeBundle = new Bundle();
    wakeBundle.putString("wake_msg", "waked_by_" + whoWakeMe);
    wakeBundle.putBoolean("wake_statis", true);
    wakeIntent.putExtras(wakeBundle);
    TransferService.startForegroundCompat(context, wakeIntent);
  }

  /**
   * 封装了startForegroundService()的服务启动方法
   */
  public static void startForegroundCompat(Context context, Intent intent) {
    ContextCompat.startForegroundService(context, intent);
  }

  public static void notifyTransferring(Context context, int transferring) {
    Intent notificationIntent = new Intent(context, TransferService.class);
    notificationIntent.putExtra("SET_TRANSFERRING", true);
    notificationIntent.putExtra("TRANSFERRING", transferring);
    context.startService(notificationIntent);
  }

  public static final class InnerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      startForeground(1002, new Notification());
      stopForeground(true);
      stopSelf();
      return super.onStartCommand(intent, flags, startId);
    }

    @Override public IBinder onBind(Intent intent) {
      return null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // 取消广播监听
    if (daemonReceiver != null) {
      unregisterReceiver(daemonReceiver);
    }
    if (clickReceiver != null) {
      unregisterReceiver(clickReceiver);
    }

    startByWake(this, "restart");
  }

  private void registerClickReceiver() {
    if (clickReceiver == null) {
      clickReceiver = new NotificationClickReceiver();
    }
    final IntentFilter filter = new IntentFilter("com.cyvotor.easysharenotification.demon.CLICK");
    registerReceiver(clickReceiver, filter);
  }

  @Override public void onCreate() {
    super.onCreate();
    Logger.d("onCreate");
    setupKeepAlive();
    ReportScheduler.getInstance().start();
    startBackgroundTask();
  }


  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.d("onStartCommand");
    if (intent != null && intent.getBooleanExtra("SET_TRANSFERRING", false)) {
      Logger.d("reset  sTransferring");
      transferring = intent.getIntExtra("TRANSFERRING", -1);
      refreshForeground();
      return START_STICKY;
    }
    handleWakeIntent(intent);
    return START_STICKY;
  }

  private void handleWakeIntent(Intent intent) {
    if (wakeHandled) {
      return;
    }
    wakeHandled = true;
    if (intent == null) {
      return;
    }
    if (intent.getBooleanExtra("wake_statis", false)) {
      String waked_msg = intent.getStringExtra("wake_msg");
      if (waked_msg != null) {
        StatisticsQueue.getInstance()
            .sendNormal("service_alive_record",
                waked_msg, false);
      }
    }
  }

  /**
   * 设置一些保活的机制
   */
  private void setupKeepAlive() {
    refreshForeground();
    // 开启job service守护。
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      DaemonScheduler.setDaemonEnabled(true, getApplicationContext());
    }
    DaemonScheduler.registerSyncAccount(getApplicationContext());

    // 注册广播监听
    registerScreenReceiver();
    registerClickReceiver();
  }


  /**
   * 动态注册广播
   */
  private void registerScreenReceiver() {
    if (daemonReceiver == null) {
      daemonReceiver = new DaemonReceiver();
    }

    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      filter.addAction(Intent.ACTION_USER_PRESENT);
      filter.addAction(Intent.ACTION_POWER_CONNECTED);
      filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
      filter.addAction(Intent.ACTION_BOOT_COMPLETED);
    }
    registerReceiver(daemonReceiver, filter);
  }

  private void refreshForeground() {
    showForegroundNotification();
  }

  private void startBackgroundTask() {
    ThreadUtils.execute(new Runnable() {
      @Override
      public void run() {
        CrashReporter.sendPendingReport();
      }
    });
  }

  @SuppressWarnings("deprecation") private void showForegroundNotification() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      startForeground(1002, new Notification());
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      startForeground(1002, new Notification());
      startService(new Intent(this, InnerService.class));
    } else {
      Notification notification = NotificationHelper.buildDaemonNotification(
          getString( TransferService.transferring == -1 ? R.string.txt_toolbar_desc : R.string.file_transfering));
      if (notification != null) {
        startForeground(1002, notification);
      }
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
