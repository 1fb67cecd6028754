/*
 * Keeps statistics that failed to send in the HistoryDatabase and resends them later.
 * StatisticsQueue calls saveStatistic for each failed UrlReportTask, and it calls start after each
 * successful send. start hands run to a single-thread executor, which reads every stored row,
 * sends it and deletes it when the send succeeds. Rows that fail again stay stored for a later
 * pass. The running flag, set and cleared by run, keeps start from submitting while a pass is
 * under way.
 */
package com.cyvotor.easyshare.util.analytics;

import android.util.Log;

import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.util.DebugUtil;
import com.cyvotor.framework.utils.NetworkUtil;
import com.cyvotor.framework.utils.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbStatisticsWorker implements Runnable {

    private static DbStatisticsWorker instance;
    private boolean running = false;
    CopyOnWriteArrayList<ReportTask> pendingTasks = new CopyOnWriteArrayList<ReportTask>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * The static method is synchronized on the class, so the inner double check never races; it
     * creates the one shared worker on first call.
     */
    public synchronized static DbStatisticsWorker getInstance() {
        if (instance == null) {
            synchronized (DbStatisticsWorker.class) {
                if (instance == null) {
                    instance = new DbStatisticsWorker();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing in debug builds or when no network is reported, so stored rows wait for a later
     * call; the single-thread executor runs passes one after another.
     */
    public synchronized void start() {
        if (DebugUtil.isDebug()) {
            return;
        }
        if (!running) {
            if (NetworkUtil.isNetworkAvailable()) {
                executor.execute(this);
            }
        } else {
            Logger.debug("DBStatistics", "work thread already started.");
        }
    }

    public synchronized void saveStatistic(UrlReportTask task) {
        Logger.debug("DBStatistics", "Statistics To DB", "type=" + task.getType()
                , "action=" + task.getAction(), "ex1=" + task.getExtra1());
        // Insert errors are logged and swallowed so a database failure does not propagate into the
        // caller's flush loop; the task is then not stored.
        try {
            HistoryDatabase.getInstance().insertStatistics(task.getType(),
                    task.getAction(),
                    task.isRecordResult(),
                    task.getExtra1());
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * Deletes one stored row with the task's values, so a row with the same type and action that
     * was not sent stays for the next pass.
     */
    public void deleteStoredStatistic(UrlReportTask task) {
        if (!HistoryDatabase.getInstance().isDatabaseOpen()) {
            HistoryDatabase.getInstance().openDatabase();
        }
        HistoryDatabase.getInstance().deleteStatistic(task.getType(),
                task.getAction(), task.getExtra1(), task.isRecordResult());
    }


    @Override
    public void run() {
        Logger.debug("DBStatistics", "start work thread id", Thread.currentThread().getId());
        running = true;
        if (NetworkUtil.isNetworkAvailable()) {
            if (!HistoryDatabase.getInstance().isDatabaseOpen()) {
                HistoryDatabase.getInstance().openDatabase();
            }
            List<UrlReportTask> tasks = HistoryDatabase.getInstance().getStatistics();
            if (!tasks.isEmpty()) {
                for (UrlReportTask task : tasks) {
                    boolean isSuc = task.send();
                    if (isSuc) {
                        Logger.debug("DBStatistics", "Send Statistics", "type=" + task.getType()
                                , "action=" + task.getAction(), "ex1=" + task.getExtra1());
                        deleteStoredStatistic(task);
                        try {
                            // Pauses 5 ms after each successful send and delete; an interrupt is
                            // only logged and the loop continues.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            Logger.error(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
        running = false;
    }
}
