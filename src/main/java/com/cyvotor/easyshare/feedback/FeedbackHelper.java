/*
 * Sends user feedback by email through a chosen installed mail app and adds a block of device and
 * app details to the text. A lazily created singleton holds the list of candidate apps, which
 * callers read and fill through getApps. sendFeedback takes one of those entries and launches its
 * component with the message.
 */
package com.cyvotor.easyshare.feedback;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.CpuUtils;
import com.cyvotor.easyshare.util.StorageUtils;
import com.cyvotor.framework.utils.ApkLocator;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.DimenUtils;
import com.cyvotor.framework.utils.DiskUtils;
import com.cyvotor.framework.utils.MemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackHelper {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile FeedbackHelper instance;

    private ArrayList<String> tags = new ArrayList<>(5);
    private ArrayList<AppEntry> apps = new ArrayList<>();

    private FeedbackHelper() {
    }

    /**
     * Built once when the class loads, so language, country and channel are the values at that
     * moment. It holds blank lines and a divider, then brand, model, CPU, RAM, storage, screen
     * size, language, country, Android version, app version and channel.
     */
    private static String debugInfo = new StringBuffer()
            .append("\r\n\r\n\r\n\r\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\r\n")
            .append("For fixing problem, please keep info below:\r\n")
            .append(String.format(Locale.ENGLISH, "Brand: %s\r\n", Build.BRAND))
            .append(String.format(Locale.ENGLISH, "Model: %s\r\n", Build.MODEL))
            .append(String.format(Locale.ENGLISH, "CPU: %s Cores %s\r\n", CpuUtils.getCoreCount(), DiskUtils.formatFrequency(CpuUtils.getMaxFrequency())))
            .append(String.format(Locale.ENGLISH, "RAM: %s\r\n", MemoryUtils.getTotalMemory()))
            .append(String.format(Locale.ENGLISH, "Storage: %s\r\n", DiskUtils.formatSize(StorageUtils.getTotalSpace(), false)))
            .append(String.format(Locale.ENGLISH, "Resolution: %dx%d\r\n", DimenUtils.getScreenWidth(AppContext.get()), DimenUtils.getScreenHeight(AppContext.get())))
            .append(String.format(Locale.ENGLISH, "System Language: %s\r\n", AppConfig.language))
            .append(String.format(Locale.ENGLISH, "Country: %s\r\n", AppConfig.countryCode))
            .append(String.format(Locale.ENGLISH, "Android Version: %s\r\n", Build.VERSION.RELEASE))
            .append(String.format(Locale.ENGLISH, "From %s %s(%s)\r\n", "Easy Share", ApkLocator.getVersionName(), ApkLocator.getVersionCode()))
            .append(String.format(Locale.ENGLISH, "Channel: %s", AppConfig.channel))
            .toString();

    public static FeedbackHelper getInstance() {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }
            }
        }
        return instance;
    }

    public List<AppEntry> getApps() {
        // Returns the stored list itself, so callers fill or change it in place.
        return apps;
    }

    public void sendFeedback(AppEntry entry, String content) {
        // Nothing happens when the chosen mail app is not installed.
        if (!ApkLocator.isInstalled(entry.packageName)) {
            return;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        //设置内容类型       
        emailIntent.setType("message/rfc822");
        //设置接收人邮件地址  
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@app.example" } );
        // Naming the package and activity directly sends the intent to that app without the system
        // chooser.
        emailIntent.setComponent(new ComponentName(entry.packageName, entry.className));
        emailIntent.setClassName(entry.packageName, entry.className);
        // 设置邮件内容 
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content + debugInfo);     
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed launch is printed and otherwise ignored.
        try {
            AppContext.get().startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
