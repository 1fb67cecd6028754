/*
 * Runs a file search on a background SearchTask and shows either the results or a no-result state
 * on the SearchFragment that serves as this presenter's view. Only one running search is kept: a
 * new query, an empty query or onDestroy cancels it. findByName looks up an OBB entry in ObbCache
 * without starting any task.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.ObbCache;
import com.cyvotor.easyshare.ui.fragment.SearchFragment;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.ui.task.SearchTask;

import java.util.List;

public class SearchPresenter extends BasePresenter{
    private SearchFragment fragment;
    private SearchTask searchTask;

    public SearchPresenter(Context context, SearchFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void search(final String term) {
        // A search still RUNNING is cancelled before the new term is handled.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
            searchTask.cancel(true);

        // An empty or null term cancels any search and shows the no-result view instead of
        // starting a new search.
        if (TextUtils.isEmpty(term)) {
            ((SearchFragment)view).showNoResult();

            return;
        }
        // The callback shows the list when it holds at least one item and shows the no-result view
        // when it is empty.
        searchTask = new SearchTask(context, fragment, new ResultCallback<List<SearchResult>>() {

            @Override
            public void onResult(List<SearchResult> items) {
                if (items.size() > 0) {
                    ((SearchFragment) view).showResults(items);
                } else {
                    ((SearchFragment)view).showNoResult();
                }
            }
        }, term);

        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the first OBB entry whose title equals name exactly and whose size is above zero, or
     * null if there is none. For example, with entries (a, 0) followed by (a, 10), findByName("a")
     * returns the second.
     */
    public LayoutElementParcelable findByName(String name) {
        List<LayoutElementParcelable> list = ObbCache.getInstance().getObbFiles();
        for (LayoutElementParcelable e : list)
            if (TextUtils.equals(name, e.title) && e.size>0) {
                return e;
            }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A search still running is cancelled when the presenter is destroyed.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
            searchTask.cancel(true);
    }

    @Override
    public void load() {
    }

}
