/*
 * Loads music with a loader whose id is MusicLoader.mediaType and whose cursor comes from
 * MusicLoader backed by the shared MusicLibrary. Each finished load sets dataLoaded and calls
 * onDataChanged, which marks the library scanned and refreshes the MusicFileView. reloadMusic
 * restarts the loader only when a previous load has finished.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyvotor.easyshare.ui.adapter.loader.MusicLoader;
import com.cyvotor.easyshare.ui.cache.MusicLibrary;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.MusicFileView;

/**
 * 音乐文件逻辑控制
 *
 */
public class MusicFilePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {
    private Fragment fragment;
    private MusicLibrary musicStore;

    public MusicFilePresenter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        musicStore = MusicLibrary.getInstance();
    }

    public MusicLibrary getMusicStore() {
        return musicStore;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MusicLoader.create(musicStore);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onMusicLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onMusicLoaded(Loader<Cursor> loader, Cursor data) {
        // dataLoaded is what lets reloadMusic restart; it stays false while a load is in flight.
        dataLoaded = true;
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // scanStarted makes onRefresh run once per load cycle; load and reloadMusic reset it.
        if (scanStarted) {
            return;
        }
        // The library is marked scanned before onRefresh so the view sees it as scanned when it
        // refreshes.
        musicStore.setScanned(true);
        ((MusicFileView) view).onRefresh();

        scanStarted = true;
    }

    @Override
    public void load() {
        scanStarted = false;
        dataLoaded = false;
        fragment.getLoaderManager().initLoader(MusicLoader.mediaType, null, this);
    }

    public void reloadMusic() {
        // Cleared even when no restart happens, so a load still running refreshes the view when it
        // finishes.
        scanStarted = false;
        if (dataLoaded) {
            dataLoaded = false;
            fragment.getLoaderManager().restartLoader(MusicLoader.mediaType, null, this);
        }
    }
}
