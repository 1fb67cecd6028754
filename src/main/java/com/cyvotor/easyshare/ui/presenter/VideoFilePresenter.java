/*
 * Loads videos with a loader whose id is VideoLoader.mediaType and whose cursor comes from
 * VideoLoader backed by the shared VideoIndex. Each finished load sets dataLoaded and calls
 * onDataChanged, which marks the index scanned and refreshes the view, cast to PagerView.
 * reloadVideos restarts the loader only when a previous load has finished.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyvotor.easyshare.ui.adapter.loader.VideoLoader;
import com.cyvotor.easyshare.ui.cache.VideoIndex;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.PagerView;

/**
 * 视频文件逻辑控制
 *
 */
public class VideoFilePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {
    private Fragment fragment;
    private VideoIndex videoStore;

    public VideoFilePresenter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        videoStore = VideoIndex.getInstance();
    }

    public VideoIndex getVideoStore() {
        return videoStore;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return VideoLoader.create(videoStore);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onVideosLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onVideosLoaded(Loader<Cursor> loader, Cursor data) {
        // dataLoaded is what lets reloadVideos restart; it stays false while a load is in flight.
        dataLoaded = true;
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // scanStarted makes onRefresh run once per load cycle; load and reloadVideos reset it.
        if (scanStarted) {
            return;
        }
        // The index is marked scanned before onRefresh so the view sees it as scanned when it
        // refreshes.
        videoStore.setScanned(true);
        ((PagerView) view).onRefresh();

        scanStarted = true;
    }

    @Override
    public void load() {
        scanStarted = false;
        dataLoaded = false;
        fragment.getLoaderManager().initLoader(VideoLoader.mediaType, null, this);
    }

    public void reloadVideos() {
        // Cleared even when no restart happens, so a load still running refreshes the view when it
        // finishes.
        scanStarted = false;
        if (dataLoaded) {
            dataLoaded = false;
            fragment.getLoaderManager().restartLoader(VideoLoader.mediaType, null, this);
        }
    }
}
