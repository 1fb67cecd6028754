/*
 * Represents one statistics report sent as an HTTP GET. The constructor fields, plus device, build
 * and AppConfig values, are URL-encoded into a query string that buildUrl appends to the server
 * base from AppConfig.serverUrl. send runs the request synchronously through the shared
 * HttpClient. When recordResult is set, saveResult writes the outcome to SharedPrefs, where
 * ReportScheduler reads it to decide what to resend.
 */
package com.cyvotor.easyshare.util.analytics;

import android.os.Build;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;

import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.DeviceIdProvider;
import com.cyvotor.easyshare.util.http.HttpClient;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.DateFormatUtil;
import com.cyvotor.framework.utils.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 基于URL请求形式的统计 sdk
 *
 */
public class UrlReportTask extends ReportTask {
    private String[] extraParams;

    private String action;
    private String type;
    private String extra1;
    /**
     * When true, send records its outcome in SharedPrefs; DbStatisticsWorker also stores this
     * value with the row and matches on it when deleting.
     */
    private boolean recordResult;

    public UrlReportTask(String action, String type, boolean isRecord) {
        this.action = action;
        this.type = type;
        recordResult = isRecord;
    }

    public UrlReportTask(String action, String type,
                         String extra1, boolean isRecord) {
        this.action = action;
        this.type = type;
        this.extra1 = extra1;
        recordResult = isRecord;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getExtra1() {
        return extra1;
    }

    public boolean isRecordResult() {
        return recordResult;
    }

    /**
     * 构造 query string 部分
     */
    private String buildQuery() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append(URLEncoder.encode(action, "UTF-8"));
            sb.append("&appver=").append(URLEncoder.encode("5", "UTF-8"));
            sb.append("&brand=").append(URLEncoder.encode(Build.BRAND, "UTF-8"));
            sb.append("&channel=").append(URLEncoder.encode(AppConfig.channel, "UTF-8"));
            sb.append("&mid=").append(URLEncoder.encode(DeviceIdProvider.getDeviceId(), "UTF-8"));
            sb.append("&model=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
            sb.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            sb.append("&sdk_int=").append(URLEncoder.encode(Build.VERSION.SDK_INT + "", "UTF-8"));
            sb.append("&type=").append(URLEncoder.encode(type, "UTF-8"));
            sb.append("&area=").append(URLEncoder.encode("apse", "UTF-8"));
            sb.append("&lang=").append(URLEncoder.encode(AppConfig.language, "UTF-8"));
            sb.append("&user_country=").append(URLEncoder.encode(AppConfig.countryCode, "UTF-8"));
            // A non-empty extra1 is sent alone as ex1; only without it are extraParams numbered
            // from ex1, so {"a", "b"} gives &ex1=a&ex2=b.
            if (!TextUtils.isEmpty(extra1)) {
                sb.append("&ex1=").append(URLEncoder.encode(extra1, "UTF-8"));
            } else if (extraParams != null && extraParams.length > 0) {
                for (int i = 0; i < extraParams.length; i++) {
                    sb.append("&ex" + (i + 1) + "=");
                    sb.append(URLEncoder.encode(extraParams[i], "UTF-8"));
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构造URL
     */
    public String buildUrl() {
        String url = AppConfig.serverUrl("https://s.stats.example/share?") + buildQuery();
        Logger.debug("NormalType", "NormalType url :" + url);
        return url;
    }

    @Override
    public boolean send() {
        String url = buildUrl();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            // Blocks the calling thread, so send has to run off the Android main thread, as it
            // does on the StatisticsQueue and DbStatisticsWorker executors.
            response = HttpClient.getClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException leaves response null, which counts as failure, and any non-2xx status
        // also fails; the response is closed to release the connection.
        boolean isSuc = response != null && response.isSuccessful();
        if (response != null) {
            response.close();
        }
        saveResult(isSuc);
        return isSuc;
    }

    private void saveResult(boolean isSuc) {
        if (!recordResult) {
            return;
        }
        // service_alive results are dated by parsing extra1 as yyyy-MM-dd. Success stores that
        // date as the last success and clears the failure mark; failure stores it as the failed
        // date that reportPendingFailures resends.
        if (TextUtils.equals("service_alive", type)) {
            if (isSuc) {
                SharedPrefs.putLong("sp_report_daily_notify_succ_timestamp",
                        DateFormatUtil.parseDate(extra1, "yyyy-MM-dd").getTime());
                SharedPrefs.putLong("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                SharedPrefs.putLong("sp_report_daily_notify_failed_timestamp",
                        DateFormatUtil.parseDate(extra1, "yyyy-MM-dd").getTime());
            }
        } else {
            // Other types store a per-action flag: action app_open writes
            // sp_cache_report_prefix_app_open as true or false.
            SharedPrefs.putBoolean("sp_cache_report_prefix_" + action, isSuc);
        }
    }
}
