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
    public boolean isBusy = false;
    public boolean isEnabled;

    /**
     * Unchecked cast: a mismatched view surfaces later, at first use as T.
     */
    public void setView(BaseView view) {
        //noinspection unchecked
        this.view = (T) view;
    }

    public void onDestroy() {

    }

    public void onRefresh() {
        // With no view attached, refresh does nothing.
        if (this.view != null) {
            this.view.onHide();
        }
    }

    /**
     * 恢复时
     */
    public void onResume() {
        // onStart runs first so the view reloads against freshly started state.
        this.onStart();
        if (this.view != null) {
            this.view.onLoad();
        }
    }

    /**
     * 暂停时
     */
    public void onPause() {

    }
}
