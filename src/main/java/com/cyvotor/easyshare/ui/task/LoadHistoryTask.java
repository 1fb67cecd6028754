/*
 * Reads the transfer history, grouped into categories, on a background thread and passes the list
 * to a callback on the main thread. It is the reload step of DeleteHistoryTask without any
 * deletion. A task that is already cancelled when doInBackground starts returns null without
 * reading the history.
 */
package com.cyvotor.easyshare.ui.task;

import android.os.AsyncTask;

import com.cyvotor.easyshare.datatransfer.history.TransferHistoryUtils;
import com.cyvotor.easyshare.ui.entry.CategorizedEntry;

import java.util.List;

/**
 * @ClassName: LoadHistoryTask
 */
public class LoadHistoryTask extends AsyncTask<Void, Void, List<CategorizedEntry>> {

    private ResultCallback<List<CategorizedEntry>> callback;

    public LoadHistoryTask(ResultCallback<List<CategorizedEntry>> callback) {
        this.callback = callback;
    }

    @Override
    protected List<CategorizedEntry> doInBackground(Void... params) {
        return loadHistory(params);
    }

    @Override
    protected void onPostExecute(List<CategorizedEntry> list) {
        deliverResult(list);
    }

    protected List<CategorizedEntry> loadHistory(Void... params) {
        if (isCancelled()) return null;
        return TransferHistoryUtils.getGroupedRecords();
    }

    protected void deliverResult(List<CategorizedEntry> list) {
        super.onPostExecute(list);
        callback.onResult(list);
    }

}
