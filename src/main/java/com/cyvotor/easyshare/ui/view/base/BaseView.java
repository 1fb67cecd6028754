package com.cyvotor.easyshare.ui.view.base;

/**
 * UI的基类
 */
public interface BaseView {
    /**
     * 显示时
     */
    void onLoadStarted();

    /**
     * 重新载入
     */
    void onRefresh();

    /**
     * 隐藏时
     */
    void onLoadFinished();
}
