package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * Screen driven by the send presenter: ready state, connection, total progress, result, list
 * refresh and close.
 */
public interface SendView extends BaseView {
    /**
     * 更新发送进度框
     * @param sentBytes  已发送
     * @param totalBytes 总量
     * @param speed      速度
     */
    void showTotalProgress(long sentBytes, long totalBytes, float speed);

    /**
     * 显示发送结果
     * @param result 发送结果
     */
    void showSendFinish(ShareResult result);

    /**
     * 显示已连接
     * @param remoteAddress 对方地址
     */
    void showConnected(String remoteAddress);

    /**
     * 设置是否可以发送
     */
    void setReady(boolean ready);

    /**
     * 显示连接失败
     * @param errorCode 错误码
     */
    void showConnectFail(int errorCode);

    /**
     * 显示断开连接
     */
    void showDisconnected();

    /**
     * 刷新文件列表
     */
    void refreshList();

    /**
     * 关闭页面
     */
    void close();
}
