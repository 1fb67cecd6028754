package com.cyvotor.easyshare;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once, on the port that the build's easyshare.server setting names,
 * and waits for the app's background work.
 */
public final class TestServer {
    /**
     * One server per JVM, shared by every test class and guarded by the class lock.
     */
    private static ReplacementServer server;

    public static synchronized ReplacementServer get() throws Exception {
        if (server == null) {
            // The setting may have the form host:port. Everything up to the last colon is dropped,
            // so "host:8089" gives 8089. A missing setting or a non-numeric port throws.
            int port = Integer.parseInt(System.getProperty("easyshare.server").replaceAll(".*:", ""));
            server = new ReplacementServer(port).start();
        }
        return server;
    }

    /** Stops the server, so the app finds nothing on its port until the next get(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            // Cleared so that the next get() starts a new server instead of returning the stopped
            // one.
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await("the condition", condition, 10);
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void await(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline uses the wall clock. seconds * 1000L is computed as a long, so large values
        // do not overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advances the main looper and also sleeps in real time, so both posted UI work and
            // background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
