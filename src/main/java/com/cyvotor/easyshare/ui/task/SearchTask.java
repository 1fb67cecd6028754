package com.cyvotor.easyshare.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.fragment.SearchFragment;
import com.cyvotor.easyshare.ui.search.ArchiveSearcher;
import com.cyvotor.easyshare.ui.search.AudioSearcher;
import com.cyvotor.easyshare.ui.search.DocumentSearcher;
import com.cyvotor.easyshare.ui.search.GlobalSearcher;
import com.cyvotor.easyshare.ui.search.VideoSearcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs five searchers one after another with the same keyword and joins their results.
 */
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
        // A task cancelled before it starts delivers null, so callbacks must accept null.
        if (isCancelled()) {
            return null;
        }

        // Results keep searcher order: global, audio, archive, document, then video; an item found
        // by more than one searcher appears more than once.
        List<SearchResult> tempData = new ArrayList<>();
        // Every searcher must return a list, never null, or size() throws.
        List<SearchResult> globalData = GlobalSearcher.getInstance().search(context, keyword);
        if (globalData.size() > 0) {
            tempData.addAll(globalData);
        }
        List<SearchResult> audioData = AudioSearcher.getInstance().search(context, keyword);
        if (audioData.size() > 0) {
            tempData.addAll(audioData);
        }
        List<SearchResult> archiveData = ArchiveSearcher.getInstance().search(context, keyword);
        if (archiveData.size() > 0) {
            tempData.addAll(archiveData);
        }
        List<SearchResult> docData = DocumentSearcher.getInstance().search(context, keyword);
        if (docData.size() > 0) {
            tempData.addAll(docData);
        }
        List<SearchResult> videoData = VideoSearcher.getInstance().search(context, keyword);
        if (videoData.size() > 0) {
            tempData.addAll(videoData);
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
