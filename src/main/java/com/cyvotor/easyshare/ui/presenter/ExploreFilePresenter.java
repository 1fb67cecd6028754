/*
 * Drives the file-explore screen. load starts loader 3, whose cursor comes from DocLoader backed
 * by the shared MediaLoader. When it finishes, onDocsLoaded marks the store loaded, refreshes the
 * ExploreView and tells an optional OnFilesLoadedListener. buildFileItems turns the store's
 * per-category counts into list entries, and reloadIfNeeded restarts the loader only after a
 * previous load has finished.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.loader.DocLoader;
import com.cyvotor.easyshare.ui.cache.MediaLoader;
import com.cyvotor.easyshare.ui.entry.ExploreEntry;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.ExploreView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览界面逻辑控制
 *
 */
public class ExploreFilePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {
    private Fragment fragment;
    private String[] fileNames;
    private String[] fileKinds;
    /**
     * Array order sets the category index: icon i pairs with name i, kind i and
     * store.getCountForCategory(i).
     */
    private int[] icons = {R.drawable.ic_documents, R.drawable.ic_book, R.drawable.ic_zips};
    private MediaLoader store;
    private OnFilesLoadedListener listener;

    public ExploreFilePresenter(Fragment fragment) {
        this.fragment = fragment;
        store = MediaLoader.getInstance();
    }

    public List<ExploreEntry> buildFileItems(Context context) {
        fileNames = context.getResources().getStringArray(R.array.array_files);
        fileKinds = context.getResources().getStringArray(R.array.array_file_kinds);
        List<ExploreEntry> fileList = new ArrayList<>();
        // Loops once per icon, three times, so both string arrays need at least three entries;
        // e.g. name Docs with a count of 12 gives the label Docs (12).
        for (int i = 0; i < icons.length; i++) {
            String name = fileNames[i] + " (" + store.getCountForCategory(i) + ")";
            ExploreEntry entry = new ExploreEntry(name, icons[i], fileKinds[i]);
            fileList.add(entry);
        }
        return fileList;
    }

    @Override
    public void load() {
        dataLoaded = false;
        fragment.getLoaderManager().initLoader(3, null, this);
    }

    public void reloadIfNeeded() {
        scanStarted = false;
        // Restarts only after a completed load; while a load is still running nothing restarts and
        // that load's result is used.
        if (dataLoaded) {
            dataLoaded = false;
            fragment.getLoaderManager().restartLoader(3, null,this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DocLoader.create(store);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onDocsLoaded(loader,data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onDocsLoaded(Loader<Cursor> loader, Cursor data) {
        // The store and presenter flags are set before the view refresh, so the view sees the
        // loaded state when it rebuilds.
        store.setLoaded(true);
        dataLoaded = true;
        ((ExploreView) view).onRefresh();
        if (listener != null) {
            listener.onFilesLoaded();
        }
    }

    public void setListener(OnFilesLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnFilesLoadedListener {
        void onFilesLoaded();
    }

}
