package com.cyvotor.easyshare.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvotor.framework.utils.log.Logger;

public class MainProcessPullAliveService extends Service {

    private static final String TAG = "MainProcessPullAliveService";

    private static long pullTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logWithTag(TAG, new Object[]{"onCreate"});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logWithTag(TAG, new Object[]{"onStartCommand"});
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pullTime = 0;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
