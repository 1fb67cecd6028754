package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @接收页View
 */

public interface ReceiveView extends BaseView {
    /**
     * 显示已连接
     * @param meta 对方信息
     */
    void showConnected(FileMeta meta);

    /**
     * 显示接收状态
     * @param state 接收状态
     */
    void showResult(ShareResult state);

    /**
     * 显示发送方名称
     * @param name 名称
     */
    void showSenderName(String name);

    /**
     * 显示接收中
     */
    void showReceiving();

    /**
     * 显示断开连接
     */
    void showDisconnected();

    /**
     * 更新接收总进度
     * @param size  已接收
     * @param total 总量
     * @param speed 速度
     */
    void updateTotalProgress(long size, long total, float speed);
}
