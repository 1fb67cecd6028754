/*
 * Single callback that ContentChangeObserver invokes on every content change; BaseFragment
 * implements it.
 */
package com.cyvotor.easyshare.ui.observers;

/**
 * 内容变更监听回调
 *
 */
public interface ContentChangeListener {
    void onContentChanged();
}
