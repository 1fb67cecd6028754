/*
 * Queues URL statistics reports and sends them on a single background thread. The send methods
 * check their arguments, wrap them in a UrlReportTask and enqueue it. enqueue calls scheduleFlush,
 * which submits run to the executor when no pass is running and the queue is not empty. run sends
 * every pending task once, moves failures to DbStatisticsWorker's database store and starts that
 * worker after each success. It then posts a delayed re-check through ThreadUtils so tasks added
 * meanwhile are picked up. sendNormal and sendWithEx1 also forward to the Firebase and Facebook
 * reporters when isSave is false.
 */
package com.cyvotor.easyshare.util.analytics;

import android.text.TextUtils;

import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsQueue implements Runnable {

    private static StatisticsQueue instance;
    private long backoffStart;
    /**
     * Only UrlReportTask instances are added, all through enqueue, which lets isNotDuplicate cast
     * each entry; CopyOnWriteArrayList lets run iterate while callers add or remove.
     */
    CopyOnWriteArrayList<ReportTask> pending = new CopyOnWriteArrayList<ReportTask>();
    private boolean running = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private StatisticsQueue() {
    }


    public synchronized static StatisticsQueue getInstance() {
        if (instance == null) {
            instance = new StatisticsQueue();
        }
        return instance;
    }

    /**
     * 普通类型 sdk
     *
     * @param type        统计类型
     * @param action      统计 动作
     * @param isSave      是否记录发送结果
     */
    public void sendNormal(String type, String action, boolean isSave) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
            Logger.warn("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        Logger.debug("Statistics", "send type", type + " action :" + action);
        UrlReportTask task = new UrlReportTask(action, type, isSave);
        enqueue(task);
        if (!isSave) {
            reportToSdks(type, action);
        }
    }

    /**
     * 普通类型 sdk
     *
     * @param type        统计类型
     * @param action      统计 动作
     * @param isSave      是否记录发送结果
     */
    public void sendWithEx1(String type, String action, String extra1, boolean isSave) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra1)) {
            Logger.warn("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action + ",ex1:" + extra1);
            return;
        }
        Logger.debug("Statistics", "send type", type + " action :" + action + ",ex1:" + extra1);
        UrlReportTask task = new UrlReportTask(action, type, extra1, isSave);
        enqueue(task);
        if (!isSave) {
            reportToSdks(type, action);
        }
    }

    /**
     * 发送去重
     *
     * @param type        模块
     * @param action      动作
     * @param extra1      同一个模块同一个动作的去重标记
     * @param recordResult 数据库本地发送失败是否要记录 .
     *                    notice: 为true， 发送失败要记录一个失败的标记，下次app启动的时候，会检查失败的上报
     *                    并重新上报一次，当上报成功，要清空标记; 除此之外 如果
     *                    此条数据已经在发送队列，则不会被后续相同数据重复添加到发送队列中（和发送队列有去重机制,可
     *                    能造成统计消失）；外部要保证统计的 唯一性
     */
    public void sendUnique(String type, String action, String extra1, boolean recordResult) {
        // A rejected or duplicate call still triggers scheduleFlush, so the matching task already
        // queued gets sent; this path never forwards to the SDK reporters.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) ||
                TextUtils.isEmpty(extra1) || !isNotDuplicate(action, type, extra1)) {
            Logger.warn("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
            scheduleFlush();
            return;
        }
        Logger.debug("Statistics", "send type", type + " action :" + action);
        UrlReportTask task = new UrlReportTask(action, type, extra1, recordResult);
        enqueue(task);
    }

    private boolean isNotDuplicate(String action, String type, String extra1) {
        for (int i = 0; i < pending.size(); i++) {
            // extra1 is non-empty here, so calling equals on it is null-safe even when a queued
            // task from sendNormal has a null extra1; such a task never matches.
            UrlReportTask task = (UrlReportTask) pending.get(i);
            if (task.getAction().equals(action)
                    && task.getType().equals(type)
                    && extra1.equals(task.getExtra1())) {
                return false;
            }
        }
        return true;
    }

    private void enqueue(UrlReportTask task) {
        pending.add(task);
        scheduleFlush();
    }

    /**
     * Start the work thread if it is not running and the queue is non empty.
     *
     */
    void scheduleFlush() {
        if (!running) {
            if (pending.isEmpty()) {
                Logger.debug("Statistics", "type list is empty.");
            } else {
                executor.execute(this);
            }
        } else {
            Logger.debug("Statistics", "work thread already started.", pending.size());
        }
    }

    @Override
    public void run() {
        Logger.debug("Statistics", "start work thread", Thread.currentThread().getId(),
                pending.size());
        running = true;
        boolean done;
        try {
            done = flushPending();
            // A second pass runs only if the first fully succeeded and tasks arrived meanwhile,
            // since those were not in the first pass's snapshot.
            if (done && !pending.isEmpty()) done = flushPending();
        } catch (RuntimeException e) {
            // Clears running before rethrowing so a later scheduleFlush can submit a new pass.
            running = false;
            throw e;
        }
        if (done) resetBackoff();
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pending.isEmpty()) scheduleFlush();
            }
        }, done ? 5 : getBackoffDelay());
        running = false;
        Logger.debug("Statistics", "end work thread", Thread.currentThread().getId(),
                pending.size(), done);
    }


    private boolean flushPending() {
        boolean isAllSuc = true;
        // Iterates a snapshot, so removing inside the loop is allowed. Each task is removed
        // whatever the outcome, and a failed UrlReportTask is handed to saveStatistic instead of
        // being retried here.
        for (ReportTask task : pending) {
            boolean isSuc = task.send();
            if (isSuc) {
                pending.remove(task);
                DbStatisticsWorker.getInstance().start();
            } else {
                isAllSuc = false;
                pending.remove(task);
                if (task instanceof UrlReportTask) {
                    DbStatisticsWorker.getInstance().saveStatistic((UrlReportTask) task);
                }
            }
        }
        return isAllSuc;
    }

    private void resetBackoff() {
        backoffStart = 0;
    }

    public void reportToSdks(String category, String actionName) {
        FirebaseReporter.getInstance().reportEvent(category, actionName);
        FacebookReporter.getInstance().reportEvent(category, actionName);
    }

    private long getBackoffDelay() {
        return 10;
    }

}
