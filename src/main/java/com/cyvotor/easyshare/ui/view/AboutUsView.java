package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @关于页面View
 */

public interface AboutUsView extends BaseView {
    /**
     * 显示本机配置
     * @param config 配置信息
     */
    void showUpdate(ConnectionConfig config);
}
