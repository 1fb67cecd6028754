package com.cyvotor.easyshare.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.cyvotor.framework.utils.log.Logger;

/**
 * Receives the result of an install session that ApkInstaller committed. When the system needs the
 * user to confirm, it opens the confirmation screen that the system handed over.
 */
public class APKInstallService extends IntentService {

    public APKInstallService() {
        super("APKInstallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing status counts as STATUS_FAILURE, so an intent without one is only logged and
        // never treated as waiting for the user.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // A service has no activity task of its own, and starting an activity from a
                // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(confirm);
            }
        } else {
            // Every status other than pending user action ends here, success included. The message
            // extra may be null and is then logged as "null".
            Logger.log("APKInstallService", "install status " + status + " "
                    + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }
}
