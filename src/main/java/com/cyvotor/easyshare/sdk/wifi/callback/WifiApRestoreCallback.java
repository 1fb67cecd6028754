package com.cyvotor.easyshare.sdk.wifi.callback;

/**
 * Result of putting the Wi-Fi and hotspot state back as it was saved.
 */
public interface WifiApRestoreCallback {
    /**
     * The saved Wi-Fi and hotspot state is in place again.
     */
    void onSuccess();

    void onFailure();
}
