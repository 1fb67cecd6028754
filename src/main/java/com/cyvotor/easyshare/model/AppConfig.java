package com.cyvotor.easyshare.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvotor.easyshare.TransferApplication;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.util.Locale;

/**
 * Values are filled once by the static initializer on first access to this class, so the
 * application instance must already exist by then.
 */
public class AppConfig {

    public static String language;
    public static String countryCode;
    // 渠道名称，读取失败时保留默认值
    public static String channel = "easyshare";

    public static boolean debugMode;

    static {
        initLanguage();
        initCountry();
        initChannel();
    }

    private static void initLanguage() {
        language = TransferApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
    }

    private static void initCountry() {
        TelephonyManager tm = (TelephonyManager) TransferApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        // The SIM country may be absent; countryCode then stays null and is shown as null in
        // feedback text.
        countryCode = tm.getSimCountryIso();
        if (countryCode == null) {
            return;
        }
        // An empty SIM country falls back to the default locale's country, also upper-cased.
        countryCode = countryCode.toUpperCase();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        }
    }

    private static void initChannel() {
        try {
            // Any failure while reading the channel value is swallowed so the static initializer
            // never throws; the default channel name stays in effect.
            ChannelInfo config = WalleChannelReader.getChannelInfo(TransferApplication.getAppContext());
            if (config != null) {
                String name = config.getChannel();
                if (name != null) {
                    channel = name;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The address of a server request. The system property easyshare.server, when set (for
     * example to "http://127.0.0.1:8780"), takes the place of the URL's scheme and host; unset,
     * the URL stays as the code wrote it.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("easyshare.server");
        return base == null ? url : url.replaceFirst("^https?://[^/]+", base);
    }

    public interface StoragePaths {
        /**
         * 这些路径都是相对路径
         */
        String logDir = "supertransfer" + File.separator + "log";
        String crashDir = "supertransfer" + File.separator + "crash";
        String apkDir = "supertransfer" + File.separator + "apk";
    }

}
