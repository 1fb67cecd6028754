package com.cyvotor.easyshare.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvotor.easyshare.service.alive.ReliveService;
import com.cyvotor.easyshare.ui.activities.SplashActivity;
import com.cyvotor.easyshare.util.pref.SharedPrefProvider;
import com.cyvotor.easyshare.util.pref.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void transferServiceRunsInTheForegroundAndKeepsItselfAlive() throws Exception {
        // Nothing in this test starts the service, so application start-up must already have
        // started it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1.
        ServiceController<TransferService> controller = Robolectric.buildService(TransferService.class, started)
                .create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.getString(com.diditransfer.tools.R.string.txt_toolbar_desc),
                shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        // The activity start is only recorded once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(4, scheduler.getAllPendingJobs().size());
        Account[] accounts = AccountManager.get(app).getAccountsByType("easyshare.daemon");
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.diditransfer.tools.daemon.provider"));

        // Destroying the service starts it again.
        controller.destroy();
        assertEquals(TransferService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aKeepAliveJobStartsTheServiceAgain() throws Exception {
        // Creating and then destroying the service queues a restart, so the start list is cleared
        // before the job runs.
        Robolectric.buildService(TransferService.class).create().destroy();
        shadowOf(app).clearStartedServices();
        ReliveService relive = Robolectric.setupService(ReliveService.class);
        relive.onStartJob(jobParameters(1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), started.getComponent().getClassName());
        assertEquals("waked_by_jobSchedule_for_periodic", started.getStringExtra("wake_msg"));
    }

    /** The system hands JobParameters to a job; its constructor is hidden, so it is built here. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // The constructor with the most parameters is used.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                // Only the first int gets the job id. Later ints get 0, booleans get false, and
                // any object parameter is null.
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    @Test
    public void preferencesWrittenThroughTheProviderAreReadBack() {
        // The value is written through the provider and read back both directly from the file and
        // through the provider, with the same file name in all three.
        SharedPrefProvider.putStringRemote("remote_key", "remote value", "remote_file");
        assertEquals("remote value", SharedPrefs.getStringFromFile("remote_key", null, "remote_file"));
        assertEquals("remote value", SharedPrefProvider.getStringRemote("remote_key", null, "remote_file"));
    }
}
