/*
 * Loads images with a loader whose id is ImageLoader.mediaType and whose cursor comes from
 * ImageLoader backed by the shared ImageIndex. Each finished load sets dataLoaded and calls
 * onDataChanged, which marks the index scanned and refreshes the ImageFileView. reloadImages
 * restarts the loader only when a previous load has finished.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyvotor.easyshare.ui.adapter.loader.ImageLoader;
import com.cyvotor.easyshare.ui.cache.ImageIndex;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.ImageFileView;

/**
 * 照片文件逻辑控制
 *
 */
public class ImageFilePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {
    private Fragment fragment;
    private ImageIndex imageStore;

    public ImageFilePresenter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        imageStore = ImageIndex.getInstance();
    }

    public ImageIndex getImageStore() {
        return imageStore;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ImageLoader.create(imageStore);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onImagesLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onImagesLoaded(Loader<Cursor> loader, Cursor data) {
        // dataLoaded is what lets reloadImages restart; it stays false while a load is in flight.
        dataLoaded = true;
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // scanStarted makes onRefresh run once per load cycle; load and reloadImages reset it.
        if (scanStarted) {
            return;
        }
        // The index is marked scanned before onRefresh so the view sees it as scanned when it
        // refreshes.
        imageStore.setScanned(true);
        ((ImageFileView) view).onRefresh();

        scanStarted = true;
    }

    @Override
    public void load() {
        scanStarted = false;
        dataLoaded = false;
        fragment.getLoaderManager().initLoader(ImageLoader.mediaType, null, this);
    }

    public void reloadImages() {
        // Cleared even when no restart happens, so a load still running refreshes the view when it
        // finishes.
        scanStarted = false;
        if (dataLoaded) {
            dataLoaded = false;
            fragment.getLoaderManager().restartLoader(ImageLoader.mediaType, null, this);
        }
    }
}
