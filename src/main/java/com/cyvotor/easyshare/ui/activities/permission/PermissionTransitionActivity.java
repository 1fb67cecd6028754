/*
 * Sends the user to the system write-settings page for this package and waits for the grant.
 * requestWriteSettings opens that page, launches the guide shortly after, and starts a
 * PermissionChecker whose onGranted brings this activity back to the top. Every resume goes
 * through checkWritePermission, which finishes the activity once the request has been made or is
 * not needed.
 */
package com.cyvotor.easyshare.ui.activities.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.cyvotor.easyshare.ui.cache.PermissionChecker;

/**
 * Invisible trampoline activity. On its first resume it sends the user to the write-settings
 * screen; it finishes once the permission is granted, when the user returns without granting it,
 * or when the device is older than M.
 */
public class PermissionTransitionActivity extends Activity {
    private PermissionChecker permissionChecker;
    /**
     * Created during construction on the main thread, so the delayed guide launch runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set before the first request so every later resume takes the finishing branch, granted or
     * not.
     */
    private boolean writeSettingsRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)
                && !writeSettingsRequested) {
            writeSettingsRequested = true;
            requestWriteSettings();
        } else {
            exitActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so returning from system settings finishes this activity
        // whether or not the permission was granted.
        checkWritePermission();
    }


    private void exitActivity() {

        finish();

    }


    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:"
                + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // After 600 ms, once the settings page has been started, the guide is launched with type
        // 1, the variant with the arrow and prompt text.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionSettingGuideActivity.launch(PermissionTransitionActivity.this, 1);
            }
        }, 600L);
        // A checker left from an earlier request is stopped and reused, so only one monitor runs
        // at a time.
        if (permissionChecker == null) {
            permissionChecker = new PermissionChecker();
        } else {
            permissionChecker.stopMonitoring();
        }
        permissionChecker.startMonitoring(new PermissionCallback() {
            @Override
            public void onGranted() {
                // CLEAR_TOP with SINGLE_TOP returns to the existing instance through onNewIntent;
                // its onResume then finds the request already made and finishes.
                Intent intent = new Intent();
                intent.setClass(PermissionTransitionActivity.this, PermissionTransitionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the checker here keeps its callback from starting this activity after it is
        // gone.
        super.onDestroy();
        if (permissionChecker != null) {
            permissionChecker.stopMonitoring();
            permissionChecker = null;
        }
    }
}
