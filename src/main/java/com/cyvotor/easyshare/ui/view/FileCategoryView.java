package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * Same showUpdate contract as AboutUsView, used for the category screen.
 */
public interface FileCategoryView extends BaseView {
    /**
     * 显示配置
     * @param config 配置信息
     */
    void showUpdate(ConnectionConfig config);
}
