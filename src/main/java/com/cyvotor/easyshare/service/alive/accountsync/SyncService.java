package com.cyvotor.easyshare.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts one process-wide sync adapter shared by every instance of this service.
 */
public class SyncService extends Service {
    // Storage for an instance of the sync adapter
    private static SyncAdapter adapter = null;
    // Object to use as a thread-safe lock
    private static final Object lock = new Object();

    @Override
    public void onCreate() {
        // The lock keeps two concurrent creations from building two adapters; the first one built
        // is kept for the life of the process.
        synchronized (lock) {

            if (adapter == null) {
                // Uses the application context so the static adapter does not hold on to this
                // service.
                adapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
            /*
             * Get the object that allows external processes
             * to call onPerformSync(). The object is created
             * in the base class code when the SyncAdapter
             * constructors call super()
             */
        return adapter.getSyncAdapterBinder();
    }

}
