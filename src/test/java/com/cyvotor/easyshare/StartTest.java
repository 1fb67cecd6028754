package com.cyvotor.easyshare;

import android.Manifest;
import android.content.Intent;

import com.cyvotor.easyshare.ui.activities.SplashActivity;
import com.cyvotor.easyshare.ui.activities.WelcomGuideActivity;
import com.cyvotor.easyshare.util.pref.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks where the splash screen leads on a first run and on a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() throws Exception {
        // Without this reset, a first-open flag set by an earlier test in the same JVM would still
        // be served.
        AppState.resetPreferences();
    }

    @Test
    public void firstRunOpensTheWelcomeGuide() {
        // Confirms that Robolectric built the manifest's Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TransferApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomGuideActivity.class.getName(), next.getComponent().getClassName());
        // The splash hands over and finishes, so going back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunAsksForLocationAndStorage() {
        // Written through SharedPrefs, so the value lands in the same cache the app reads.
        SharedPrefs.putBoolean("key_first_open", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Uses containsAll because other permissions may be requested as well, and their order
        // does not matter.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }
}
