/*
 * View contract for the history screen, which receives its rows as adapter items through
 * showItems.
 */
package com.cyvotor.easyshare.ui.view;

import java.util.List;

import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.view.base.BaseView;

public interface HistoryView extends BaseView {
    /**
     * 展示列表
     * @param data 条目
     */
    void showItems(List<AdapterItem> data);
}
