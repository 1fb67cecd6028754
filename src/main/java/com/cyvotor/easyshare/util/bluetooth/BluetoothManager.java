/*
 * Lazily created singleton wrapping the default Bluetooth adapter, used to switch it on and query
 * whether it is on.
 */
package com.cyvotor.easyshare.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.cyvotor.easyshare.util.network.AirplaneModeChecker;
import com.cyvotor.framework.utils.AppContext;

public class BluetoothManager {

    private static  volatile BluetoothManager instance;

    private Context context;
    private BluetoothAdapter adapter;

    private BluetoothManager(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothManager getInstance() {
        if(instance == null) {
            // This is double-checked locking: the volatile field makes the published instance
            // visible to other threads. The lock is AirplaneModeChecker's class object, the same
            // one HotspotManager's getInstance uses.
            synchronized (AirplaneModeChecker.class) {
                if(instance == null) {
                    instance = new BluetoothManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    public void enable() {
        adapter.enable();
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }
}
