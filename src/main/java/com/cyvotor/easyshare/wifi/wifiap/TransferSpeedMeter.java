package com.cyvotor.easyshare.wifi.wifiap;

/**
 * Times one transfer: started for a file and finished with the elapsed milliseconds. The byte
 * counts and speeds it is handed are not kept, as nothing reads them. getInstance holds the meter
 * of the whole session, create makes one per file.
 */
public class TransferSpeedMeter {
    private static volatile TransferSpeedMeter instance;

    private long startTime = 0;
    private boolean active = false;

    public static TransferSpeedMeter getInstance() {
        if (instance == null) {
            synchronized (TransferSpeedMeter.class) {
                if (instance == null) {
                    instance = new TransferSpeedMeter();
                }
            }
        }
        return instance;
    }

    public static TransferSpeedMeter create() {
        return new TransferSpeedMeter();
    }

    public void start(String fileId) {
        startTime = System.currentTimeMillis();
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setTotal(long totalBytes) {
    }

    public void update(long totalBytes, float speed) {
    }

    /**
     * Stops the meter and returns the milliseconds since start; 0 when it was never started.
     */
    public long finish() {
        if (!active) {
            return 0;
        }
        active = false;
        return System.currentTimeMillis() - startTime;
    }

    public void reset() {
        startTime = 0;
        active = false;
    }
}
