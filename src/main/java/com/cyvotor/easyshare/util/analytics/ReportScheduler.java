/*
 * Drives the periodic and start-up reports. start sends service_start to both SDK reporters and
 * starts a timer that checks whether today's service_alive report has succeeded. It then resends
 * reports recorded as failed. These outcomes are read from SharedPrefs keys that
 * UrlReportTask.saveResult writes.
 */
package com.cyvotor.easyshare.util.analytics;

import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ReportScheduler {
    private static volatile ReportScheduler instance;

    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    private ReportScheduler() {
    }

    public static String cleanNotificationKey = "notification_clean";

    public void start() {
        scheduleHeartbeat();
        reportPendingFailures();
    }
    public void scheduleHeartbeat() {
        // Report start of service immediately.
        FirebaseReporter.getInstance().reportServiceStart();
        FacebookReporter.getInstance().reportServiceStart();

        // Each call makes a new Timer with its own thread; the task first runs 5000 ms after the
        // call and then every 300000 ms (1000 * 60 * 5).
        Timer timer = new Timer();
        // Check every 5 minutes and resend data if needed.
        int delay = 1000 * 60 * 5;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (needsDailyReport()) {
                    String date = DateFormatUtil.formatDate(new Date());
                    FacebookReporter.getInstance().reportServiceAlive();
                    // Calling sendUnique keyed on today's date keeps later ticks from queueing a
                    // second copy while one is still pending.
                    StatisticsQueue.getInstance().sendUnique("service_alive", "service", date, true);
                    FirebaseReporter.getInstance().reportServiceAlive();
                }
            }
        }, 5000, delay);
    }

    /**
     * Compares day-of-year only, so a success stored on day 45 and a check on day 46 gives true.
     * Once a send for today succeeds, saveResult stores today's date and the check stays false
     * until the day changes.
     */
    private boolean needsDailyReport() {
        long successTimestamp = SharedPrefs.getLong("sp_report_daily_notify_succ_timestamp", 0L);
        Calendar today = Calendar.getInstance();
        Calendar lastSuccessfulReport = Calendar.getInstance();
        lastSuccessfulReport.setTimeInMillis(successTimestamp);

        // Report if this is a different day than the last successful report.
        return today.get(Calendar.DAY_OF_YEAR)
                != lastSuccessfulReport.get(Calendar.DAY_OF_YEAR);
    }

    public void reportAppOpen() {
        FirebaseReporter.getInstance().reportMainOpen();
        FacebookReporter.getInstance().reportMainOpen();
        // With isSave true, sendNormal does not forward to the SDKs, so they are called directly
        // above.
        StatisticsQueue.getInstance().sendNormal("app_env", "app_open", true);
    }

    public void reportPendingFailures() {
        if (needsDailyReport()) {
            long failedTimestamp = SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0L);
            // The failed timestamp is the parsed date of the missed report, so the resend carries
            // that day rather than today; 0 means no failure is recorded.
            if (failedTimestamp != 0) {
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTimeInMillis(failedTimestamp);
                String date = DateFormatUtil.formatDate(timestamp.getTime());
                StatisticsQueue.getInstance().sendUnique("service_alive", "service", date, true);
            }
        }
        // Flags default to true, so a missing key means nothing to resend; saveResult writes
        // sp_cache_report_prefix_ plus the action, for example sp_cache_report_prefix_app_update.
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_update", true)) {
            //最近一次的app update没有成功
            StatisticsQueue.getInstance().sendNormal("app_env", "app_update", true);
        }
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_new_install", true)) {
            //最近一次的app_new_install没有成功
            StatisticsQueue.getInstance().sendNormal("app_env", "app_new_install", true);
        }
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_open", true)) {
            //最近一次的app_open没有成功
            StatisticsQueue.getInstance().sendNormal("app_env", "app_open", true);
        }
    }
}
