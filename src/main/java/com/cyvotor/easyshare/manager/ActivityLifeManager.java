package com.cyvotor.easyshare.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the application's started activities, so other parts can ask whether the app is in the
 * foreground.
 */
public class ActivityLifeManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeManager instance = new ActivityLifeManager();
    /**
     * Changed only from lifecycle callbacks, which the platform delivers on the main thread.
     */
    private static int startedCount;

    /**
     * Activities already started before this runs are not counted until they start again.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop whose start came before register would otherwise drive the count below zero.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
