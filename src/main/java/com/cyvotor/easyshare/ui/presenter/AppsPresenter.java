/*
 * Loads the installed-app list and obb file data for the apps pager. reloadApps loads hot packages
 * on the calling thread, then rescans obb files and apps on a new thread and posts message 1 to a
 * Handler, which calls the fragment's onRefresh. The fragment then reads the results through
 * getAppGroups, getGroupNames, findObbFile and getNonEmptyObbFiles, which read the shared
 * AppListManager and ObbCache instances.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.easyshare.ui.cache.ObbCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.fragment.AppsPagerFragment;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *app界面逻辑处理
 *
 */
public class AppsPresenter extends BasePresenter {
    private ObbCache obbCache;
    private AppListManager appManager;
    private AppsPagerFragment fragment;
    private AppsHandler handler;

    public AppsPresenter(Context context, AppsPagerFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // The Handler binds to the looper of the thread running this constructor, so onRefresh is
        // delivered there, and it holds the fragment only weakly.
        handler = new AppsHandler(this.fragment);
        appManager = AppListManager.getInstance();
        obbCache = ObbCache.getInstance();
    }

    public void reloadApps() {
        appManager.loadHotPackages();
        // Each call starts a new thread, so two overlapping reloads both scan and both post a
        // refresh.
        new Thread() {
            @Override
            public void run() {
                // obb files are reloaded before apps are scanned, and the refresh is posted only
                // after both finish.
                obbCache.reloadObbFiles();
                appManager.scanApps();
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void load() {
        reloadApps();
    }

    public LayoutElementParcelable findObbFile(String packageName) {
        List<LayoutElementParcelable> apps = obbCache.getObbFiles();
        // Returns the first entry whose title equals the package name and whose size is positive,
        // e.g. with entries (pkg, 0) and (pkg, 2048) the second is returned; null if none matches.
        for (LayoutElementParcelable app : apps) {
            if (TextUtils.equals(packageName,app.title) && app.size > 0) {
                return app;
            }
        }
        return null;
    }

    public List<LayoutElementParcelable> getNonEmptyObbFiles() {
        List<LayoutElementParcelable> visibleApps = new ArrayList<>();
        List<LayoutElementParcelable> apps = obbCache.getObbFiles();
        for (LayoutElementParcelable app : apps) {
            // Entries of size zero or less are left out, so the returned list can be shorter than
            // the cache's list or empty.
            if (app.size > 0) {
                visibleApps.add(app);
            }
        }
        return visibleApps;
    }

    public List<List<AppFileEntry>> getAppGroups() {
        return appManager.getGroups();
    }

    public List<String> getGroupNames() {
        return appManager.getGroupTitles();
    }

    private static class AppsHandler extends Handler {
        private WeakReference<AppsPagerFragment> fragmentRef;

        public AppsHandler(AppsPagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppsPagerFragment fragment = fragmentRef.get();
            // The message is dropped when the fragment has been collected or its activity is gone
            // or finishing, so onRefresh never runs on a dead screen.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                fragment.onRefresh();
            }
        }
    }
}
