package com.cyvotor.easyshare.service.alive.accountsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.cyvotor.easyshare.service.TransferService;
import com.cyvotor.framework.utils.log.Logger;

/**
 * Does no data sync; each sync run only starts TransferService in the foreground.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    ContentResolver resolver;

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Kept for later use; onPerformSync never reads it.
        resolver = context.getContentResolver();
    }

    /**
     * Called by the Android system in response to a request to run the sync adapter.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Runs on the adapter's own worker thread, so the start call must not depend on the main
        // thread.
        Context context = getContext();
        // The account, extras and authority are ignored; any sync request for this adapter leads
        // to the same start.
        TransferService.startForegroundCompat(context, buildWakeIntent(context));
        Logger.log("TransferService", "start Service from SyncAdapter");
    }

    /**
     * To build wake intent object
     */
    private Intent buildWakeIntent(Context context) {
        Intent wake = new Intent(context, TransferService.class);
        Bundle wakeExtra = new Bundle();
        // The receiving service can read this string to tell which path woke it.
        wakeExtra.putString("wake_msg", "waked_by_syncAdapter");
        //for statics
        wakeExtra.putBoolean("wake_statis", true);
        wake.putExtras(wakeExtra);
        return wake;
    }
}
