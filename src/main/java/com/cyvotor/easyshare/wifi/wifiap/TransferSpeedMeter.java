package com.cyvotor.easyshare.wifi.wifiap;

/**
 * Times one transfer: started for a file, fed its byte count and last speed, and finished with
 * the elapsed milliseconds. getInstance holds the meter of the whole session, create makes one per
 * file.
 */
public class TransferSpeedMeter {
    /**
     * volatile so the double-checked creation below hands other threads a fully built instance.
     */
    private static volatile TransferSpeedMeter instance;

    private String fileId;
    private long startTime = 0;
    private long totalBytes = 0;
    private float speed = 0;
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

    /**
     * Each call gives a separate meter that shares no state with the session meter.
     */
    public static TransferSpeedMeter create() {
        return new TransferSpeedMeter();
    }

    /**
     * Starting a running meter again drops its earlier start time, bytes and speed.
     */
    public void start(String fileId) {
        this.fileId = fileId;
        startTime = System.currentTimeMillis();
        totalBytes = 0;
        speed = 0;
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setTotal(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void update(long totalBytes, float speed) {
        this.totalBytes = totalBytes;
        this.speed = speed;
    }

    /**
     * Stops the meter and returns the milliseconds since start; 0 when it was never started.
     */
    public long finish() {
        if (!active) {
            return 0;
        }
        // A second finish returns 0, so one start yields one duration.
        active = false;
        // Measured on the wall clock, so changing the device time during a transfer shifts the
        // result.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Clears everything without returning a duration, even while the meter is running.
     */
    public void reset() {
        fileId = null;
        startTime = 0;
        totalBytes = 0;
        speed = 0;
        active = false;
    }
}
