package com.cyvotor.easyshare.ui.presenter.base;

import android.content.Context;

import com.cyvotor.easyshare.ui.presenter.core.Presenter;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * Presenter基类
 *
 */
public abstract class BasePresenter<T extends BaseView> implements Presenter {
    protected T view;
    protected Context context;
    public boolean scanStarted = false;
    public boolean dataLoaded;

    /**
     * Unchecked cast: a mismatched view surfaces later, at first use as T.
     */
    public void attachView(BaseView view) {
        //noinspection unchecked
        this.view = (T) view;
    }

    /**
     * Called by the fragments right after attachView; loading itself starts later through load.
     */
    public void init() {

    }

    public void onDestroy() {

    }

    public void onDataChanged() {
        // With no view attached, nothing is hidden.
        if (this.view != null) {
            this.view.onLoadFinished();
        }
    }

    /**
     * 恢复时
     */
    public void onResume() {
        // load runs first so the view reloads against freshly started state.
        this.load();
        if (this.view != null) {
            this.view.onRefresh();
        }
    }

    /**
     * 暂停时
     */
    public void onPause() {

    }
}
