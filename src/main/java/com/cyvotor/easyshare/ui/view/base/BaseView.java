package com.cyvotor.easyshare.ui.view.base;

/**
 * UI的基类
 */
public interface BaseView {
    /**
     * 显示时
     */
    void onShow();

    /**
     * 重新载入
     */
    void onLoad();

    /**
     * 隐藏时
     */
    void onHide();
}
