package com.cyvotor.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared background executor, or on the main thread through a Handler on the main
 * Looper.
 */
public final class ThreadUtils {

    /**
     * Grows as needed and reuses idle threads; threads are daemons so they never keep the process
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        // Numbers threads "framework-bg-1", "framework-bg-2" and so on, in creation order.
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "framework-bg-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Only read and written inside the synchronized getMainHandler.
     */
    private static Handler mainHandler;

    private ThreadUtils() {
    }

    /**
     * Runs task on the shared background executor.
     */
    public static void runInBackground(Runnable task) {
        // The pool is unbounded: a task that finds no idle thread starts a new one, and idle
        // threads end after 60 seconds.
        EXECUTOR.execute(task);
    }

    /**
     * Alias of runInBackground, as are execute and runAsync.
     */
    public static void runOnBackground(Runnable task) {
        runInBackground(task);
    }

    public static void execute(Runnable task) {
        runInBackground(task);
    }

    public static void runAsync(Runnable task) {
        runInBackground(task);
    }

    /**
     * Runs task on the main thread: at once when already on it, otherwise posted.
     */
    public static void runOnMain(Runnable task) {
        // On the main thread the task runs before runOnMain returns; from any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    /**
     * Runs task on the main thread after delayMillis.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        getMainHandler().postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /**
     * Drops every pending main-thread run of task posted through this class.
     */
    public static void removeCallbacks(Runnable task) {
        // Matching is by instance, so the same Runnable object must be passed; a run already in
        // progress is not stopped.
        getMainHandler().removeCallbacks(task);
    }

    /**
     * One Handler is shared by every post, so removeCallbacks sees tasks from all of them;
     * synchronized so concurrent first calls create only one.
     */
    private static synchronized Handler getMainHandler() {
        Looper looper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != looper) {
            mainHandler = new Handler(looper);
        }
        return mainHandler;
    }
}
