package com.cyvotor.easyshare.util.analytics;

/**
 * 统计任务基类
 *
 */
public abstract class ReportTask {

    /**
     * 发送
     */
    public abstract boolean send();
}
