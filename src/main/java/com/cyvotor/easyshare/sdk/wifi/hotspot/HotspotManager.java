package com.cyvotor.easyshare.sdk.wifi.hotspot;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.NioProcessor;
import com.cyvotor.easyshare.sdk.wifi.WifiApManagerAdmin;
import com.cyvotor.easyshare.sdk.wifi.callback.WifiApStartCallback;

/**
 * The dispatcher behind WifiApController. It owns this device's WifiApManagerAdmin and
 * NioProcessor, and runs queued hotspot tasks on its own thread:
 * type 16 brings the circle's hotspot up (only when createAp is set), type 32 joins a circle's
 * network, type 0 reports the state of the last task. Each task's taskStatus ends as the result
 * code of WifiApManagerAdmin (2 hotspot on, 3 failed; 259 joined, 260 failed, 261 timed out), and
 * its ResultHandler hears onTargetStatusConnected, onFailed or onTimeout with the task id; a local
 * hotspot's own SSID and key come first through onCircleUpdated.
 * getInstance must first run on a thread with a Looper (the NioProcessor binds to it).
 */
public class HotspotManager {
    private static volatile HotspotManager instance;

    private final WifiApManagerAdmin wifiApManagerAdmin;
    private final NioProcessor nioProcessor;
    private HandlerThread thread;
    private Handler taskHandler;
    private TargetStatusInfo lastTask;

    private HotspotManager(Context context) {
        wifiApManagerAdmin = new WifiApManagerAdmin(context);
        nioProcessor = new NioProcessor(context);
    }

    public static HotspotManager getInstance(Context context) {
        // Double-checked locking; instance is volatile, so a thread never sees a half-built
        // manager.
        if (instance == null) {
            synchronized (HotspotManager.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity.
                    instance = new HotspotManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Starts the task thread; later calls do nothing while it runs.
     */
    public synchronized void start() {
        // After release sets thread to null, the next call starts a new thread.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("HotspotManager");
        thread.start();
        taskHandler = new Handler(thread.getLooper());
    }

    public synchronized void addTask(final TargetStatusInfo task) {
        // start and the post share this object's lock, so taskHandler is set before the post.
        start();
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Tasks run one at a time on the task thread, in the order added.
                runTask(task);
            }
        });
    }

    private void runTask(final TargetStatusInfo task) {
        TransferLogger.debug("HotspotManager run " + task);
        // A status query never becomes lastTask; with no earlier task it reports id 0 and status
        // 0.
        if (task.statusTaskType == 0) {
            if (lastTask != null) {
                task.resultHandler.onTargetStatusChanged(lastTask.taskId, lastTask.taskStatus);
            } else {
                task.resultHandler.onTargetStatusChanged(0, 0);
            }
            return;
        }
        // Set before the result arrives, so a query in between reads the task's status as it is
        // then.
        lastTask = task;
        final TransferTask circle = (TransferTask) task.shareCircleInfo;
        // Results are handled on the task thread; a code sent from within runTask is handled only
        // after it returns.
        Handler resultHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                task.taskStatus = msg.what;
                // Only 2 and 259 count as success and 261 as timeout; 3, 260 and any other code
                // fail with reason 0.
                if (msg.what == 2 || msg.what == 259) {
                    task.resultHandler.onTargetStatusConnected(task.taskId);
                } else if (msg.what == 261) {
                    task.resultHandler.onTimeout(task.taskId);
                } else {
                    task.resultHandler.onFailed(task.taskId, 0);
                }
            }
        };
        if (task.statusTaskType == 16) {
            // Runs for every type 16 task, even when no hotspot is opened.
            circle.prepare();
            if (!task.createAp) {
                // Reported as hotspot on without touching the hotspot.
                resultHandler.sendEmptyMessage(2);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startLocalHotspot(task, resultHandler);
            } else {
                // Below Android 8 the circle's own name and key are used, with displayName as SSID
                // and tag as key.
                wifiApManagerAdmin.openAp(circle.displayName, circle.tag, circle.type, true, resultHandler);
            }
        } else if (task.statusTaskType == 32) {
            // Any other task type is kept as lastTask but gets no result.
            wifiApManagerAdmin.connectWifi(circle.displayName, circle.tag, circle.type, resultHandler, task.reconnect);
        }
    }

    /**
     * The platform picks the SSID and key of a local-only hotspot, so the circle is reported again
     * with them before the task counts as done.
     */
    private void startLocalHotspot(final TargetStatusInfo task, final Handler resultHandler) {
        wifiApManagerAdmin.startLocalHotspot(resultHandler, new WifiApStartCallback() {
            @Override
            public void onStarted(TransferTask shareCircle) {
                task.resultHandler.onCircleUpdated(task.taskId, shareCircle);
                resultHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFailed() {
                resultHandler.sendEmptyMessage(3);
            }
        });
    }

    public WifiApManagerAdmin getWifiApManagerAdmin() {
        return wifiApManagerAdmin;
    }

    public NioProcessor getNioProcessor() {
        return nioProcessor;
    }

    /**
     * Closes the engine and the local hotspot and ends the task thread; the next getInstance
     * builds a new manager.
     */
    public synchronized void release() {
        nioProcessor.close();
        wifiApManagerAdmin.stopLocalHotspot();
        if (thread != null) {
            // quitSafely still runs tasks and results already due, so they run after the engine is
            // closed and the hotspot stopped.
            thread.quitSafely();
            thread = null;
        }
        synchronized (HotspotManager.class) {
            instance = null;
        }
    }
}
