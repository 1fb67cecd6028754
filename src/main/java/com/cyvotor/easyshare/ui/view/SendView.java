package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * Screen driven by the send presenter: progress, result, messages, file count, and loading, empty
 * or complete states.
 */
public interface SendView extends BaseView {
    /**
     * 更新发送进度框
     * @param index    位置
     * @param progress 进度
     * @param total    总量
     */
    void updateProgress(long index,long progress,float total);

    /**
     * 显示接收结果
     * @param result 接收结果
     */
    void showResult(ShareResult result);

    /**
     * 显示消息
     * @param msg 消息
     */
    void showMessage(String msg);

    /**
     * 设置发送按钮是否可见
     */
    void setButtonEnabled(boolean enabled);
    /**
     * 显示文件数目
     * @param size 文件数目
     */
    void showCount(int size);

    /**
     * 显示显示加载界面
     */
    void showLoading();

    /**
     * 显示空文件界面
     */
    void showEmpty();

    /**
     * 显示完成
     */
    void showComplete();
}
