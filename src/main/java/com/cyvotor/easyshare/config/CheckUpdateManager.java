/*
 * Keeps a file cache of the server's update-check reply and decides whether a check is answered
 * from it or from the network. ServerApi.CheckUpdateRequest writes the reply through saveConfig
 * after stamping version_code, and loadConfig turns the file back into a ConnectionConfig.
 * checkUpdate uses the cache age from ServerPrefs to choose between calling the listener directly
 * and queueing a new request through HttpClient. A cached ConnectionConfig with selected set to
 * true stands for a reply with no update.
 */
package com.cyvotor.easyshare.config;

import android.content.Context;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.util.FileStore;
import com.cyvotor.easyshare.util.http.HttpClient;
import com.cyvotor.easyshare.util.http.ModuleRequest;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.NetworkUtil;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateManager {
    private volatile static CheckUpdateManager instance;
    /**
     * Read when the singleton is first created, which relies on AppContext having been initialised
     * by the application.
     */
    private Context context = AppContext.get();

    /**
     * 使用单例
     */
    private CheckUpdateManager() {
    }

    public static CheckUpdateManager getInstance() {
        if (instance == null) {
            synchronized (CheckUpdateManager.class) {
                if (instance == null) {
                    instance = new CheckUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存检查更新配置
     */
    public void saveConfig(final String config) {
        // The write runs on a background thread, so a loadConfig right after saveConfig may still
        // read the previous file.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                FileStore.write(context, "check_update.cfg", config);
            }
        });
    }

    /**
     * 读取检查更新配置, 缓存版本过旧时删除缓存并返回null
     */
    public ConnectionConfig loadConfig() {
        Object object = FileStore.read(context, "check_update.cfg");
        // A missing file or any value that is not a non-empty string counts as no cache, so
        // checkUpdate goes to the network.
        if (object == null || !(object instanceof String)) {
            return null;
        }
        String jsonString = (String) object;
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(jsonString);
            int versionCode = data.getInt("version_code");
            // A stamp below 5 deletes the file; a missing stamp makes getInt throw, so the catch
            // returns null and the file stays.
            if (5 > versionCode) {
                FileStore.delete(context, "check_update.cfg");
                return null;
            }
            ConnectionConfig updateConfig = new ConnectionConfig();
            // version_code is always present, so the update fields are read only when more than
            // version_code is stored; a server "no update" reply stores only version_code and
            // takes the else branch.
            if (data.length() > 1) {
                // These getters throw on a missing or mistyped field, so one bad field makes
                // loadConfig return null instead of a partly filled config.
                updateConfig.setAddress(data.getString("address"));
                updateConfig.setEnabled(data.getBoolean("is_open_dialog"));
                updateConfig.setVisible(data.getBoolean("force_update"));
                updateConfig.setPosition(data.getInt("type"));
                updateConfig.setPort(data.getInt("interval_time"));
                updateConfig.setToken(data.getString("update_info"));

            } else {
                updateConfig.selected = true;
            }
            return updateConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void checkUpdate(ServerApi.CheckUpdateRequest.CheckUpdateListener listener) {
        ConnectionConfig config = loadConfig();
        if (config != null) {
            //是否触发刷新判断
            int reqTimeInterval = ServerPrefs.getHttpReqCacheTime();
            long lastReqTime = ServerPrefs.getCheckUpdateReqTime();
            // With the default 240 minutes (14,400,000 ms), a reply saved 100 minutes ago is
            // served from cache, while one saved 300 minutes ago triggers a request if the network
            // is up.
            if (System.currentTimeMillis() - lastReqTime < TimeUnit.MINUTES.toMillis(reqTimeInterval)) {
                notifyUpdateResult(listener, config);
            } else {
                //判断是否有网络
                if (!NetworkUtil.isNetworkAvailable()) {
                    notifyUpdateResult(listener, config);
                } else {
                    requestUpdateConfig(listener);
                }
            }
        } else {
            // With no usable cache the request is sent without a network check; a failure reaches
            // the listener as onUpdateFailed.
            requestUpdateConfig(listener);
        }
    }

    private void notifyUpdateResult(ServerApi.CheckUpdateRequest.CheckUpdateListener listener, ConnectionConfig selectPosition) {
        // A null listener or config makes this a no-op.
        if (listener != null && selectPosition != null) {
            if (selectPosition.selected) {
                listener.onNoUpdate();
            } else {
                listener.onUpdate(selectPosition);
            }
        }
    }

    private void requestUpdateConfig(ServerApi.CheckUpdateRequest.CheckUpdateListener listener) {
        ArrayList<ModuleRequest> modules = new ArrayList<>(1);
        modules.add(new ServerApi.CheckUpdateRequest(listener));
        HttpClient.getInstance().fetchModules(modules);
    }
}
