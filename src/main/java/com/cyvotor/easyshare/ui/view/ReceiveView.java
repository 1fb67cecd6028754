package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @接收页View
 */

public interface ReceiveView extends BaseView {
    /**
     * 显示接收文件信息
     * @param meta 文件信息
     */
    void showFile(FileMeta meta);

    /**
     * 显示接收状态
     * @param state 接收状态
     */
    void showResult(ShareResult state);

    /**
     * 显示信息
     * @param msg 消息
     */
    void showMessage(String msg);

    /**
     * 显示连接中
     */
    void showLoading();

    /**
     * 显示接收完成
     */
    void showComplete();

    /**
     * 更新接收进度
     * @param index    索引
     * @param progress 进度
     * @param total    总量
     */
    void updateProgress(long index, long progress, float total);
}
