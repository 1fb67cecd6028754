/*
 * Catches uncaught exceptions, writes an anonymised stack trace to a crash_report file and exits;
 * register must be called to install it. sendPendingReport later uploads that file when the
 * network is up. On success, markReported renames the file to crash_reported, which later calls
 * compare against so identical text is not sent again. It also updates a SharedPrefs count that
 * shouldReport caps at 10 uploads per day window.
 */
package com.cyvotor.easyshare.util.crash;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.DeviceIdProvider;
import com.cyvotor.easyshare.util.http.HttpClient;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.ApkLocator;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.CodecUtils;
import com.cyvotor.framework.utils.DateFormatUtil;
import com.cyvotor.framework.utils.DirectoryUtils;
import com.cyvotor.framework.utils.NetworkUtil;
import com.cyvotor.framework.utils.log.Logger;
import com.cyvotor.framework.utils.device.ExternalStorageState;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.Request;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;
    /**
     * Beta or production endpoint, chosen by debugMode and passed through AppConfig.serverUrl.
     */
    private static final String REPORT_URL = AppConfig.serverUrl(AppConfig.debugMode ?
            "https://beta.reports.example/errorlog/crash.php" :
            "https://reports.example/errorlog/crash.php");
    private CrashReporter() {

    }

    public static CrashReporter getInstance() {
        if(instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.debug("CrashHandler", "Crash Log BEGIN");
        Logger.debug("CrashHandler", throwable);
        Logger.debug("CrashHandler", "Crash Log END");
        String channel = AppConfig.channel;
        // Report format is "5===channel===trace"; uploadReport splits on "===" to recover the
        // parts.
        String prefix = "5===" + (TextUtils.isEmpty(channel) ? "NULL" : channel) + "===";
        String report = prefix + formatStackTrace(throwable);
        // The report must reach disk before System.exit ends the process; nothing is uploaded
        // here.
        saveReport(report);
        System.exit(1);
    }

    public void register() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void sendPendingReport() {
        if(NetworkUtil.isAvailable() && shouldReport()) {
            File logFile = new File(getReportDir(), "crash_report");
            String reportContent = DirectoryUtils.readText(logFile);
            File sentFile = new File(getReportDir(), "crash_reported");
            String sentContent = DirectoryUtils.readText(sentFile);
            // An empty report, or one identical to the last sent text, is deleted instead of
            // uploaded. A failed upload leaves crash_report in place for the next call.
            if(!TextUtils.isEmpty(reportContent) && !TextUtils.equals(reportContent, sentContent)) {
                uploadReport(reportContent);
            } else {
                DirectoryUtils.delete(logFile);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static void uploadReport(String report) {
        if(TextUtils.isEmpty(report)) {
            return;
        }
        try {
            report = report.trim();
            String[] items = report.split("===");
            String version = "5";
            String log = report;
            String channel = AppConfig.channel;
            // Only a report that splits into exactly three parts is unpacked. With any other
            // count, for example a trace that itself contains ===, the whole text is sent with
            // version 5 and the current channel.
            if(items.length == 3) {
                version = items[0];
                channel = items[1];
                log = items[2];
            }
            channel = TextUtils.isEmpty(channel) ? "" : channel;
            // The token covers only the log text and is sent both in the form and in the URL
            // query.
            String token = CodecUtils.encode(log + "YOUR_TOKEN_SALT");
            FormBody form = new FormBody.Builder()
                    .add("APP_VERSION_CODE", version)
                    .add("APP_VERSION_NAME", ApkLocator.getVersionName())
                    .add("PHONE_MODEL", Build.MODEL)
                    .add("ANDROID_VERSION", Build.VERSION.RELEASE)
                    .add("BRAND", Build.BRAND)
                    .add("LOGCAT", log)
                    .add("MID", DeviceIdProvider.getDeviceId())
                    .add("my_app_info", channel)
                    .add("appVer", version)
                    .add("lang", AppConfig.language)
                    .add("area", "apse")
                    .add("pname", "share")
                    .add("token", token)
                    .build();
            String url = REPORT_URL + "?pname=share&token=" + token;
            Request request = new Request.Builder()
                    .url(url)
                    .post(form)
                    .build();
            // Only a request that sendRequest reports as successful marks the report sent; any
            // exception is logged and leaves it pending.
            if(HttpClient.getInstance().sendRequest(request)) {
                markReported();
            }
        } catch (Throwable throwable) {
            Logger.error("CrashHandler", throwable);
        }
    }

    private static void markReported() {
        File to = new File(getReportDir(), "crash_reported");
        DirectoryUtils.delete(to);
        File from = new File(getReportDir(), "crash_report");
        if(from.exists()) {
            // If the rename fails, the report is deleted instead, so it is not uploaded again.
            if(!from.renameTo(to)) {
                DirectoryUtils.delete(from);
            }
        }
        long time = SharedPrefs.getLong("last_report_crash_time", 0L);
        // A first upload, or one on a later day than the stored time, restarts the count at 1 and
        // the clock at now; otherwise the count is incremented.
        if(time == 0 || DateFormatUtil.daysFromNow(time) > 0) {
            SharedPrefs.putInt("report_crash_count", 1);
            SharedPrefs.putLong("last_report_crash_time", System.currentTimeMillis());
        } else {
            SharedPrefs.putInt("report_crash_count", SharedPrefs.getInt("report_crash_count", 0) + 1);
        }
    }

    /**
     * Walks the throwable and each cause, writing its toString and then its frames, one per line.
     * In lines that mention neither acmesoft nor acmegroup, every digit run is replaced: with L00
     * in messages and L0 in frames, so Handler.java:106 becomes Handler.java:L0.
     */
    private String formatStackTrace(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        Throwable e = throwable;
        while (e != null) {
            String m = e.toString();
            if (!TextUtils.isEmpty(m)) {
                if (!m.contains("acmesoft") && !m.contains("acmegroup")) {
                    m = m.replaceAll("\\d+", "L00");
                }
                sb.append(m).append("\n");
            }
            StackTraceElement[] s = e.getStackTrace();
            for (StackTraceElement t : s) {
                m = t.toString();
                if (!TextUtils.isEmpty(m)) {
                    if (!m.contains("acmesoft") && !m.contains("acmegroup")) {
                        m = m.replaceAll("\\d+", "L0");
                    }
                    sb.append(m).append("\n");
                }
            }
            e = e.getCause();
        }
        return scrubSensitiveInfo(sb.toString());
    }

    /**
     * Runs after the digit replacement, so it only changes lines that kept their digits, those
     * mentioning acmesoft or acmegroup. Elsewhere pid=123 has already become pid=L00 and no longer
     * matches.
     */
    private String scrubSensitiveInfo(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        content = content.replaceAll("pid=\\d+, uid=\\d+", "pid=1, uid=2");
        content = content.replaceAll("user \\d+", "user 3");
        content = content.replaceAll("uid \\d+", "uid 4");
        return content;
    }

    private static boolean shouldReport() {
        long time = SharedPrefs.getLong("last_report_crash_time", 0L);
        if(time == 0 || DateFormatUtil.daysFromNow(time) > 0) {
            return true;
        }
        return SharedPrefs.getInt("report_crash_count", 0) < 10;
    }

    private static void saveReport(String report) {
        File dir = getReportDir();
        File file = new File(dir, "crash_report");
        DirectoryUtils.writeText(report, file);
    }

    /**
     * Prefers the crash folder on external storage, otherwise under the app's external files dir.
     * If that cannot be created it falls back to filesDir/crash, and it returns null when filesDir
     * is unavailable.
     */
    private static File getReportDir() {
        File dir;
        if(ExternalStorageState.isExternalAvailable()) {
            dir = new File(Environment.getExternalStorageDirectory(), AppConfig.StoragePaths.crashDir);
        } else {
            dir = new File(AppContext.getContext().getExternalFilesDir(null), AppConfig.StoragePaths.crashDir);
        }
        if(dir.exists()) {
            return dir;
        }
        if(dir.mkdirs()) {
            return dir;
        }
        File filesDir = TransferApplication.getInstance().getFilesDir();
        if(filesDir != null) {
            return DirectoryUtils.ensureDir(new File(filesDir.getAbsolutePath(), "crash"));
        }
        return null;
    }
}
