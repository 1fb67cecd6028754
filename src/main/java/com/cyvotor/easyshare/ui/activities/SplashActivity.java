/*
 * Entry screen. It first asks the media scanner to rescan the video, audio, image and general
 * external collections, then routes onward: on a first open to WelcomGuideActivity, otherwise to a
 * permission request for location and storage. When the inherited permission flow reports
 * completion through onPermissionsFinished, the main screen opens 800 ms later and the splash
 * finishes. The user-agreement branch logs its own events and, on agreement, joins the same
 * routing.
 */
package com.cyvotor.easyshare.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.ui.dialog.UserAgreementDialog;
import com.cyvotor.easyshare.util.analytics.ReportScheduler;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.MainHandler;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BasePermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so the scan broadcasts go out as soon as this screen
        // starts.
        scanMediaStore();
        setContentView(R.layout.activity_splash);
        ServerPrefs.isUserAgreed();
        if (1 == 0) {
            UserAgreementDialog dialog = new UserAgreementDialog(this);
            dialog.show();
            StatisticsQueue.getInstance().sendNormal("lunch",
                    "lunch_show_privacy", false);
            dialog.setListener(new UserAgreementDialog.UserAgreementListener() {
                @Override
                public void onAgreed() {
                    StatisticsQueue.getInstance().sendNormal("lunch",
                            "lunch_click_start", false);
                    routeToNextScreen();
                }

                @Override
                public void onExited() {
                    StatisticsQueue.getInstance().sendNormal("lunch",
                            "lunch_click_exit", false);
                    finish();
                }
            });
        } else {
            routeToNextScreen();
        }
    }

    private void routeToNextScreen() {
        // A missing key counts as a first open.
        boolean isFirst = SharedPrefs.getBoolean("key_first_open", true);
        // The app-open report is sent on both routes.
        ReportScheduler.getInstance().reportAppOpen();
        if (isFirst) {
            Intent intent = new Intent(SplashActivity.this, WelcomGuideActivity.class);
            startActivity(intent);
            // Finishing keeps the splash out of the back stack once the guide opens.
            finish();
        } else {
            requestPermissions();
        }
    }

    private void scanMediaStore() {
        Logger.log("updateMediaStore");
        // Each intent carries the content URI of one MediaStore collection as data for the system
        // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        Intent intent3 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent intent4 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaStore.Files.getContentUri("external"));
        sendBroadcast(intent1);
        sendBroadcast(intent2);
        sendBroadcast(intent3);
        sendBroadcast(intent4);
    }

    private void requestPermissions() {
        // Two groups, each with a label string resource, go to the inherited requestPermissions;
        // location asks for both coarse and fine access.
        List<PermissionGroup> permissionGroups = new ArrayList<>();
        PermissionGroup locationGroup = new PermissionGroup();
        locationGroup.permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        locationGroup.labelResId = R.string.txt_permission_desc_location;
        PermissionGroup storageGroup = new PermissionGroup();
        storageGroup.labelResId = R.string.txt_permission_desc_storage;
        // READ_EXTERNAL_STORAGE exists from API 16, so older devices are asked only for write
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            storageGroup.permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            storageGroup.permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        permissionGroups.add(locationGroup);
        permissionGroups.add(storageGroup);
        requestPermissions(false, permissionGroups, true);
    }

    private void goToMain() {
        Intent intent = new Intent(SplashActivity.this, TransferMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called when the inherited permission flow ends. goToMain is posted 800 ms later, so the
     * splash stays visible briefly before the main screen replaces it.
     */
    @Override
    protected void onPermissionsFinished(int permissionsRequestCode) {
        //对于需要请求权限的情况，权重逻辑请求完权限之后才跳转
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 800);

    }
}
