package com.cyvotor.easyshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does: Robolectric creates the manifest's Application, then
 * this opens the MAIN/LAUNCHER activity and follows each activity that the screens start, granting
 * the permissions they ask for. It prints the activity on top and writes a PNG of each screen to
 * target/screens. The replacement server (stubs/server) answers the app's server requests. Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dstart.run=later starts as a later run, after the welcome guide was seen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * An upper bound on the activities followed, so screens that keep starting one another cannot
     * loop forever.
     */
    private static final int MAX_SCREENS = 8;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the test, so the app's first server requests find it listening.
        TestServer.get();
    }

    @Test
    public void start() throws Exception {
        // Writes the first-open flag as false before any activity reads it. commit() writes
        // synchronously, so the value is stored before the launch.
        if ("later".equals(System.getProperty("start.run"))) {
            RuntimeEnvironment.getApplication().getSharedPreferences("__default__", 0)
                    .edit().putBoolean("key_first_open", false).commit();
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity found. get(0) throws if the manifest declares none.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        Intent next = launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // next becomes null once a screen starts nothing inside this package, which ends the walk
        // early.
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            // The started component must be an Activity class that the test class path can load.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            // Runs two seconds of posted and delayed main-looper work, such as a splash delay,
            // before the screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("On top: " + cls.getName());
            File png = Screens.draw(activity.getWindow().getDecorView(), screen + "-" + cls.getSimpleName());
            System.out.println("  screen: " + png.getPath());
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                System.out.println("  asks for: " + String.join(", ", request.requestedPermissions));
                // Grants the permissions first and then reports the result, so checks made inside
                // the callback see them held.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                System.out.println("  granted");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            next = null;
            // Drains every started intent. When several target the app, the last one is followed
            // and the others are dropped.
            for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                    next = started;
                } else {
                    System.out.println("  starts outside the app: " + started);
                }
            }
        }
    }
}
