/*
 * Builds the requests sent through HttpClient and handles their replies. checkUpdate sends the
 * recommended-apps request at most once per cache interval. sendFeedback posts a user message with
 * device details, and CheckUpdateManager queues CheckUpdateRequest itself. Each ModuleRequest
 * supplies parameters, a module name and an onResult handler, and replies count as good only when
 * success is set and errno is 0. Handlers store results in ServerPrefs, RecommendAppManager or
 * CheckUpdateManager, and every onResult here returns true whatever the outcome.
 */
package com.cyvotor.easyshare.config;

import android.os.Build;
import android.util.Log;

import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.util.CpuUtils;
import com.cyvotor.framework.utils.DimenUtils;
import com.cyvotor.easyshare.util.http.HttpClient;
import com.cyvotor.easyshare.util.http.ModuleRequest;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    public static void checkUpdate() {

        // Example: with the default 240 minutes and a fetch stored 60 minutes ago, 3,600,000 <
        // 14,400,000, so nothing is sent.
        int reqTimeInterval = ServerPrefs.getHttpReqCacheTime(); //分钟
        long lastReqTime = ServerPrefs.getLastHttpReqTime();
        if (System.currentTimeMillis() - lastReqTime < TimeUnit.MINUTES.toMillis(reqTimeInterval)) {
            return;
        }
        ArrayList<ModuleRequest> modules = new ArrayList<>();
        //推荐app列表更新
        modules.add(new HotAppRecommendRequest());
        HttpClient.getInstance().fetchModules(modules);

    }

    public static void sendFeedback(String contactInfo, String msg, FeedbackCallback callback) {
        ArrayList<ModuleRequest> modules = new ArrayList<>(1);
        modules.add(new FeedbackRequest(contactInfo, msg, callback));
        HttpClient.getInstance().fetchModules(modules);
    }

    public static class HotAppRecommendRequest implements ModuleRequest {
        ArrayList<String> appList = new ArrayList<>();

        @Override
        public JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject ret) {
            if (success && ret != null && ret.optInt("errno") == 0) {
                // The stamp moves only on an accepted reply, so a failed fetch is retried on the
                // next start.
                ServerPrefs.saveLastHttpReqTime(System.currentTimeMillis());
                try {
                    JSONObject data = ret.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        parseAppList(data.optJSONArray("applist"));
                    }

                    // An empty or missing applist leaves the saved file as it was, so the last
                    // stored list or the built-in default stays in use.
                    if (!appList.isEmpty()) {
                        RecommendAppManager.getInstance().saveApps(appList);
                    }
                } catch (Throwable e) {
                    Logger.error(getModuleName(), e);
                }
            }
            return true;
        }

        void parseAppList(JSONArray jsonArray) {
            if (jsonArray == null || jsonArray.length() <= 0) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A non-string element makes the cast throw; the catch skips only that
                    // element.
                    appList.add((String) jsonArray.get(i));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getModuleName() {
            return "getHotAppRecommendConfig";
        }
    }

    static public class CheckUpdateRequest implements ModuleRequest {
        private CheckUpdateListener listener;

        public CheckUpdateRequest(CheckUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject ret) {
            // A rejected reply or a missing data object falls through to onUpdateFailed.
            if (success && ret != null && ret.optInt("errno") == 0) {
                try {
                    JSONObject data = ret.optJSONObject("data");
                    if (data != null) {
                        if (data.length() > 0) {
                            ConnectionConfig updateConfig = new ConnectionConfig();
                            // A missing or mistyped field throws before the listener is called, so
                            // it then gets onUpdateFailed and nothing is cached.
                            updateConfig.setAddress(data.getString("address"));
                            updateConfig.setEnabled(data.getBoolean("is_open_dialog"));
                            updateConfig.setVisible(data.getBoolean("force_update"));
                            updateConfig.setPosition(data.getInt("type"));
                            updateConfig.setPort(data.getInt("interval_time"));
                            updateConfig.setToken(data.getString("update_info"));
                            if (listener != null) {
                                listener.onUpdate(updateConfig);
                            }
                        } else {
                            if (listener != null) {
                                listener.onNoUpdate();
                            }
                        }
                        // Added after the fields are read so loadConfig accepts this entry; for an
                        // empty data object the stored JSON holds only version_code, which
                        // loadConfig reads as no update.
                        data.put("version_code", 5);
                        CheckUpdateManager.getInstance().saveConfig(data.toString());
                        // CheckUpdateManager.checkUpdate compares this stamp with the cache
                        // interval.
                        ServerPrefs.saveCheckUpdateReqTime(System.currentTimeMillis());
                        return true;
                    }

                } catch (Throwable e) {
                    Logger.error(getModuleName(), e);
                }
            }
            if (listener != null) {
                listener.onUpdateFailed();
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "getUpdateConfig";
        }

        public interface CheckUpdateListener {
            /**
             * 有更新
             *
             * @param selectPosition 更新的内容
             */
            void onUpdate(ConnectionConfig selectPosition);

            /**
             * 没有更新
             */
            void onNoUpdate();

            /**
             * 更新失败
             */
            void onUpdateFailed();
        }
    }

    static public class FeedbackRequest implements ModuleRequest {
        String message;
        String contact;
        FeedbackCallback callback;

        FeedbackRequest(String contactInfo, String msg, FeedbackCallback callback) {
            this.message = msg;
            this.contact = contactInfo;
            this.callback = callback;
        }

        @Override
        public JSONObject getParams() {
            JSONObject params = new JSONObject();
            // If a put throws, the error is logged and the fields added so far are still sent.
            try {
                //关键数据上报
                params.put("firmware_info", "");
                params.put("sys_version", Build.VERSION.RELEASE);
                // An English locale keeps the digits ASCII, for example "1080x2340" for a 1080 by
                // 2340 screen.
                params.put("screen_resolution", String.format(Locale.ENGLISH, "%dx%d", DimenUtils.getScreenWidth(AppContext.get()), DimenUtils.getScreenHeight(AppContext.get())));
                params.put("cpu_core", CpuUtils.getCoreCount());
                params.put("cpu_model", CpuUtils.getModel());
                params.put("cpu_freq", CpuUtils.getFrequency());
                params.put("cpu_hd", CpuUtils.getHdSize());
                params.put("message", message);
                params.put("contact", contact);
                params.put("gpu", "");
            } catch (JSONException ex) {
                Logger.error("ServerTalkHelper", Log.getStackTraceString(ex));
            }
            return params;
        }

        @Override
        public boolean onResult(boolean success, JSONObject ret) {
            // A transport failure and a nonzero errno both end in onFailed; with a null callback
            // the result is dropped.
            if (success && ret != null) {
                if (ret.optInt("errno") == 0) {
                    if (callback != null) {
                        callback.onSent();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailed();
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "uploadUserFeedback";
        }
    }
}
