package com.cyvotor.easyshare.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.AppOpsManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import com.cyvotor.easyshare.ui.activities.permission.PermissionSettingGuideActivity;
import com.cyvotor.easyshare.ui.activities.permission.PermissionTransitionActivity;
import org.robolectric.android.controller.ActivityController;
import android.provider.Settings;
import android.widget.TextView;

import com.cyvotor.easyshare.ui.activities.HistoryActivity;
import com.cyvotor.easyshare.ui.activities.SplashActivity;
import com.cyvotor.easyshare.ui.activities.TransferMainActivity;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The runtime permission flow of BasePermissionActivity and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every permission in the last request is answered as denied, the way a user refusing would
     * answer.
     */
    private static ShadowActivity.PermissionsRequest deny(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private SplashActivity laterRunSplash() {
        // With the first-open flag false, the splash takes its later-run path.
        SharedPrefs.putBoolean("key_first_open", false);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void deniedForGoodExplainsSettingsThenGrantedGoesOnToMain() {
        SplashActivity splash = laterRunSplash();
        // The shadow's rationale defaults to false, so this denial counts as final and the
        // Settings explanation follows.
        ShadowActivity.PermissionsRequest request = deny(splash);

        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_permission_access), text(explain, R.id.tv_title));
        // The location and storage texts are joined by one blank line.
        assertEquals(app.getString(R.string.txt_permission_desc_location) + "\n\n"
                + app.getString(R.string.txt_permission_desc_storage), text(explain, R.id.tv_desc));
        explain.findViewById(R.id.btn_confirm).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // Back from Settings with the permissions allowed.
        Dialog back = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_permission_if_opened), text(back, R.id.tv_desc));
        // The permissions are granted before confirming, so the recheck finds them allowed.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        back.findViewById(R.id.btn_confirm).performClick();
        // Moving on to the main screen is delayed, and 800 ms covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TransferMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedOnceAsksAgainWithoutSettings() {
        for (String permission : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            // With a rationale for all four permissions, a denial counts as a single refusal, so
            // the app asks again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        SplashActivity splash = laterRunSplash();
        ShadowActivity.PermissionsRequest first = deny(splash);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // A new request object shows the permissions were requested again.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        // Every started intent is drained, and none may open the app's Settings page.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        }
    }

    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes writing system settings count as not allowed for this package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void writeSettingsGuideThenBackOnceAllowed() throws Exception {
        allowWriteSettings(false);
        ActivityController<PermissionTransitionActivity> transition =
                Robolectric.buildActivity(PermissionTransitionActivity.class).setup();
        Intent settings = shadowOf(transition.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // The guide screen starts after a delay, and 600 ms covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent guideIntent = shadowOf(transition.get()).getNextStartedActivity();
        Activity guide = Robolectric.buildActivity(PermissionSettingGuideActivity.class, guideIntent).setup().get();
        assertEquals(app.getString(R.string.prompt_system_setting_permission_stop_permission),
                ((TextView) guide.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_arrow).getVisibility());
        // Any touch-down closes the guide.
        guide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(guide.isFinishing());

        allowWriteSettings(true);
        Intent back = null;
        // There are up to 50 rounds of 100 ms of looper time plus a 20 ms sleep, waiting for the
        // transition screen to see the grant and start itself again.
        for (int i = 0; i < 50 && back == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            back = shadowOf(transition.get()).getNextStartedActivity();
        }
        assertEquals(PermissionTransitionActivity.class.getName(), back.getComponent().getClassName());
        // The intent is delivered and the screen resumed, which is when it finishes.
        transition.newIntent(back).pause().resume();
        assertTrue(transition.get().isFinishing());
    }

    @Test
    public void necessaryPermissionDeniedForGoodClosesTheScreen() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // If HistoryActivity's needed permissions are finally denied, the screen closes.
        deny(history);
        assertTrue(history.isFinishing());
    }
}
