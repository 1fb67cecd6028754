/*
 * Listens for Wi-Fi, hotspot and Bluetooth state broadcasts and forwards each recognised state to
 * one listener as a small integer code. The constructor registers the receiver straight away and
 * release unregisters it. registerReceiver first drops any earlier receiver, so a monitor holds at
 * most one registration. Hotspot state is not read from the intent; it is queried from WifiApAdmin
 * and mapped through WifiApManager.stateMap.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.wifi.WifiApAdmin;

public class WifiStateMonitor {
    private WifiStateListener listener;
    private Context context;
    private StateReceiver stateReceiver;

    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returning early matters because a switch on a null String throws
            // NullPointerException.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // The hotspot action string equals a hidden framework broadcast action.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches no case, so nothing is reported;
                    // only off and on reach the listener, as 7 and 8, and the turning-on and
                    // turning-off states are dropped.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            if (listener != null) {
                                listener.onBluetoothStateChanged(7);
                            }
                            break;
                        case BluetoothAdapter.STATE_ON:
                            if (listener != null) {
                                listener.onBluetoothStateChanged(8);
                            }
                            break;
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // The five Wi-Fi states map to 0 for enabling, 1 for enabled, 2 for disabling,
                    // 3 for disabled and 4 for unknown; a missing extra reads as 0, which equals
                    // WIFI_STATE_DISABLING, so it reports 2.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    TransferLogger.debug("1111  ======================= wifiState =" + wifiState);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            if (listener != null) {
                                listener.onWifiStateChanged(2);
                            }
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            if (listener != null) {
                                listener.onWifiStateChanged(3);
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            if (listener != null) {
                                listener.onWifiStateChanged(0);
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (listener != null) {
                                listener.onWifiStateChanged(1);
                            }
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            if (listener != null) {
                                listener.onWifiStateChanged(4);
                            }
                            break;
                    }
                    break;
                case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                    // Reads the current state from WifiApAdmin; a value absent from stateMap gives
                    // null and nothing is reported, and only DISABLED (5) and ENABLED (6) are
                    // forwarded.
                    int wifiApState = new WifiApAdmin(context).getWifiApState();
                    TransferLogger.debug("222 =======================apState=" + wifiApState);
                    WifiApManager.WifiApState state = WifiApManager.stateMap.get(wifiApState);
                    if (state == WifiApManager.WifiApState.DISABLED) {
                        if (listener != null) {
                            listener.onApStateChanged(5);
                        }
                    } else if (state == WifiApManager.WifiApState.ENABLED) {
                        if (listener != null) {
                            listener.onApStateChanged(6);
                        }
                    }
                    break;
            }
        }
    }

    public WifiStateMonitor(Context context, WifiStateListener listener) {
        this.context = context;
        this.listener = listener;
        registerReceiver();
    }

    private void registerReceiver() {
        // Unregistering first keeps a repeated call from leaving the previous receiver registered.
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateReceiver = new StateReceiver();
        context.registerReceiver(stateReceiver, filter);
    }

    public void release() {
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // Nulling the field lets release run again without unregistering the same receiver twice,
        // which Android rejects with IllegalArgumentException.
        if (stateReceiver != null && context != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * The three methods share one code space, as StateReceiver sets it: Wi-Fi uses 0 to 4, the
     * hotspot 5 and 6, and Bluetooth 7 and 8.
     */
    public interface WifiStateListener {
        void onWifiStateChanged(int state);

        void onApStateChanged(int state);

        void onBluetoothStateChanged(int state);
    }
}
