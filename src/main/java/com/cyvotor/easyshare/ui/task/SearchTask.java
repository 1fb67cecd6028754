/*
 * Runs five searchers one after another for a keyword on a background thread and joins their
 * results into one list. The list is passed to the callback on the main thread. The work is done
 * by the search classes; this task only fixes their order and collects what they return.
 */
package com.cyvotor.easyshare.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.fragment.SearchFragment;
import com.cyvotor.easyshare.ui.search.VideoSearcher;
import com.cyvotor.easyshare.ui.search.ImageSearcher;
import com.cyvotor.easyshare.ui.search.MusicSearcher;
import com.cyvotor.easyshare.ui.search.AppSearcher;
import com.cyvotor.easyshare.ui.search.DocumentSearcher;

import java.util.ArrayList;
import java.util.List;

public class SearchTask extends AsyncTask<Void, Void, List<SearchResult>> {

    private SearchFragment fragment;
    private Context context;
    private ResultCallback<List<SearchResult>> callback;
    private String keyword;

    public SearchTask(Context context, SearchFragment fragment, ResultCallback<List<SearchResult>> callback, String keyword) {
        this.fragment = fragment;
        this.context = context;
        this.callback = callback;
        this.keyword = keyword;
    }

    @Override
    protected List<SearchResult> doInBackground(Void... params) {
        return searchAll(params);
    }

    protected List<SearchResult> searchAll(Void... params) {
        // A task cancelled before it starts returns null, and no callback follows for a cancelled
        // task.
        if (isCancelled()) {
            return null;
        }

        // Results keep searcher order: apps, images, videos, music, then documents; an item found
        // by more than one searcher appears more than once.
        List<SearchResult> tempData = new ArrayList<>();
        List<SearchResult> appData = AppSearcher.getInstance().search(context, keyword);
        // Each searcher must return a list, never null, because size() is called on it; an empty
        // list adds nothing.
        if (appData.size() > 0) {
            tempData.addAll(appData);
        }
        List<SearchResult> imageData = ImageSearcher.getInstance().search(context, keyword);
        if (imageData.size() > 0) {
            tempData.addAll(imageData);
        }
        List<SearchResult> videoData = VideoSearcher.getInstance().search(context, keyword);
        if (videoData.size() > 0) {
            tempData.addAll(videoData);
        }
        List<SearchResult> musicData = MusicSearcher.getInstance().search(context, keyword);
        if (musicData.size() > 0) {
            tempData.addAll(musicData);
        }
        List<SearchResult> documentData = DocumentSearcher.getInstance().search(context, keyword);
        if (documentData.size() > 0) {
            tempData.addAll(documentData);
        }

        return tempData;
    }

    @Override
    protected void onPostExecute(List<SearchResult> result) {
        deliverResult(result);
    }

    protected void deliverResult(List<SearchResult> result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
