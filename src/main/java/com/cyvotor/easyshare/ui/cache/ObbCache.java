/*
 * Loads the files found under the external storage's Android/obb folder in the background and
 * keeps the last non-null result for getObbFiles. getObbFiles returns null until the first load
 * finishes.
 */
package com.cyvotor.easyshare.ui.cache;

import android.os.AsyncTask;

import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.task.LoadFilesTask;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.util.StorageUtils;

import java.util.ArrayList;

public class ObbCache {

    private static volatile ObbCache instance ;
    private ArrayList<LayoutElementParcelable> obbFiles;

    public static ObbCache getInstance() {
        if (instance == null) {
            synchronized (ObbCache.class) {
                if (instance == null) {
                    instance = new ObbCache();
                }
            }
        }
        return instance;
    }

    private LoadFilesTask loadTask;

    /**
     * Synchronized so two callers can't both replace loadTask at once. A task still RUNNING is
     * cancelled before the new one starts, and a null result keeps the previous list.
     */
    public synchronized void reloadObbFiles() {
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFilesTask(StorageUtils.getExternalStoragePath() + "/Android/obb",
                new ResultCallback<ArrayList<LayoutElementParcelable>>() {
                    @Override
                    public void onResult(final ArrayList<LayoutElementParcelable> result) {
                        if (result == null) return;
                        obbFiles = result;
                    }
                });
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public ArrayList<LayoutElementParcelable> getObbFiles() {
        return obbFiles;
    }
}
