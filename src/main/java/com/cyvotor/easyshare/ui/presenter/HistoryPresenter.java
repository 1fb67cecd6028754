/*
 * Loads transfer history on a background AsyncTask and turns it into a flat list of adapter rows
 * for a HistoryView. Both loadHistory and reloadAfterScan start a task whose callback passes the
 * sessions through buildItems and hands the rows to the view held by the base presenter. The
 * refresh path also clears the shared selection first. Each path keeps its own task field, so
 * starting one never cancels the other, and whichever finishes last decides what the view shows.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.activities.HistoryActivity;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.SelectionManager;
import com.cyvotor.easyshare.ui.entry.CategorizedEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.task.LoadHistoryTask;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.ui.task.DeleteHistoryTask;
import com.cyvotor.easyshare.ui.view.HistoryView;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter extends BasePresenter {
    private LoadHistoryTask loadTask;
    private DeleteHistoryTask refreshTask;
    private HistoryActivity activity;

    public HistoryPresenter(Context context, HistoryActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void load() {
        loadHistory();
    }

    public void loadHistory() {
        // Only a task still RUNNING is cancelled; a pending one is simply dropped from the field.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);

        loadTask = new LoadHistoryTask(new ResultCallback<List<CategorizedEntry>>() {

            @Override
            public void onResult(List<CategorizedEntry> result) {
                // A null result leaves the rows already on screen untouched.
                if (result == null)
                    return;
                List<AdapterItem> items = buildItems(result);
                ((HistoryView) (view)).showItems(items);
            }
        });

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Rows come out in display order: one header row per session (view type 1), then one section
     * row for each non-empty file type, then one row for each of that type's files. For example,
     * one session with three files spread over two types gives 1 + 2 + 3 = 6 rows.
     */
    private List<AdapterItem> buildItems(List<CategorizedEntry> result) {
        List<AdapterItem> items = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            CategorizedEntry entry = result.get(i);
            AdapterItem folder = new AdapterItem(entry.getTitle(), entry.getDate(), 1);

            items.add(folder);
            LongSparseArray<List<FileEntry>> map = entry.getFilesByType();
            // one section per file type, keyed by the file type ordinal
            for (int j = 0; j < 5; j++) {
                List<FileEntry> list = map.get(j);
                if (list == null || list.isEmpty())
                    continue;

                // The label is taken from the string array at the same index j, so the array order
                // must follow the type index, and an array shorter than j + 1 throws.
                String name = context.getResources().getStringArray(R.array.array_file_type)[j];
                AdapterItem parent = new AdapterItem(name, list, j, 1);

                items.add(parent);
                for (int k = 0; k < list.size(); k++) {
                    AdapterItem child;

                    // Image files get row type 3 and all other files get row type 2.
                    if (j != TransferDefs.FileType.IMAGE.ordinal())
                        child = new AdapterItem(2, parent, list.get(k));
                    else
                        child = new AdapterItem(3, parent, list.get(k));

                    items.add(child);
                }
            }
        }
        return items;
    }

    public void reloadAfterScan() {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING)
            refreshTask.cancel(true);

        refreshTask = new DeleteHistoryTask(new ResultCallback<List<CategorizedEntry>>() {

            @Override
            public void onResult(List<CategorizedEntry> result) {
                if (result == null)
                    return;

                // The selection is cleared before the new rows are shown, because buildItems
                // creates every row as a new object.
                SelectionManager.getInstance().clearSelection();
                List<AdapterItem> items = buildItems(result);
                ((HistoryView) view).showItems(items);
            }
        });

        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
