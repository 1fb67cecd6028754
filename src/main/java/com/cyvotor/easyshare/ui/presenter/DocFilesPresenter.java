/*
 * Holds the shared MediaLoader instance for documents; load does nothing, so this presenter starts
 * no query.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;

import com.cyvotor.easyshare.ui.cache.MediaLoader;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;

/**
 * 文档类逻辑控制
 *
 */
public class DocFilesPresenter extends BasePresenter {
    private MediaLoader docStore;

    public DocFilesPresenter(Context context) {
        this.context = context;
        docStore = MediaLoader.getInstance();
    }

    @Override
    public void load() {

    }
}
