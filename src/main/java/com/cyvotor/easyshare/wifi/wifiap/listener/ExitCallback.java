package com.cyvotor.easyshare.wifi.wifiap.listener;

/**
 * Told when the server or client has shut down, whichever way it ended.
 */
public interface ExitCallback {

    /**
     * Takes no arguments, so the cause of the exit is not passed on.
     */
    void onExit();
}
