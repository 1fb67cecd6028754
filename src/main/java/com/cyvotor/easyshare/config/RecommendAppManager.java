/*
 * Supplies the package list for recommended apps: a server-provided list saved to a file takes
 * precedence, otherwise a built-in default list is used. ServerApi.HotAppRecommendRequest feeds
 * saveApps. getApps reads through loadApps once and then keeps that copy for the life of the
 * singleton.
 */
package com.cyvotor.easyshare.config;

import android.content.Context;

import com.cyvotor.easyshare.util.FileStore;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppManager {
    private volatile static RecommendAppManager instance;
    private Context context = AppContext.get();

    /**
     * Fallback returned when the saved file is missing, invalid or empty.
     */
    private static final List<String> APP_PACKAGES = new ArrayList<>();

    static {
        APP_PACKAGES.add("com.whatsapp");
        APP_PACKAGES.add("com.facebook.katana");
        APP_PACKAGES.add("com.facebook.orca");
        APP_PACKAGES.add("com.instagram.android");
        APP_PACKAGES.add("com.dts.freefireth");
        APP_PACKAGES.add("com.twitter.android");
        APP_PACKAGES.add("com.google.android.youtube");
        APP_PACKAGES.add("com.mobile.legends");
        APP_PACKAGES.add("com.tencent.ig");
        APP_PACKAGES.add("com.tencent.iglite");
    }

    /**
     * 使用单例
     */
    private RecommendAppManager() {
    }

    public static RecommendAppManager getInstance() {
        if (instance == null) {
            synchronized (RecommendAppManager.class) {
                if (instance == null) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    private List<String> cachedApps;

    /**
     * Synchronized so concurrent first calls build the cache once; saveApps never resets
     * cachedApps, so a newly saved list shows up only through loadApps or a new process.
     */
    public synchronized List<String> getApps() {
        if (cachedApps != null) {
            return cachedApps;
        }
        cachedApps = new ArrayList<>();
        List<String> apps = loadApps();
        cachedApps.addAll(apps);
        return cachedApps;
    }

    /**
     * 加载推荐应用列表, 为空时返回默认列表
     */
    public List<String> loadApps() {
        // No caching here: the file is read on every call.
        List<String> apps = APP_PACKAGES;

        Object serverApps = FileStore.read(context, "server_recommend_apps.cfg");
        if (isValidAppList(serverApps)) {
            List<String> serverRecommendApps = (List<String>) serverApps;
            if (serverRecommendApps != null && !serverRecommendApps.isEmpty()) {
                apps = serverRecommendApps;
            }

        }
        return apps;
    }

    /**
     * 保存服务端推荐应用列表
     */
    public void saveApps(final List<String> apps) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                FileStore.write(context, "server_recommend_apps.cfg", apps);
            }
        });
    }

    /**
     * Only the first element's type is checked, so a list whose first entry is a String is
     * accepted as a whole.
     */
    private boolean isValidAppList(Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof List)) {
            return false;
        }

        List list = (List) object;
        if (list.isEmpty()) {
            return false;
        }

        if (!(list.get(0) instanceof String)) {
            return false;
        }
        return true;
    }

}
