/*
 * Root presenter contract; BasePresenter.onResume calls load before refreshing its view.
 */
package com.cyvotor.easyshare.ui.presenter.core;

/**
 * Presenter 所有Presenter中的最高父类
 */
public interface Presenter {
    void load();
}
