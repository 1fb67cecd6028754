/*
 * Accumulates statistics for one share task: peak speed, byte totals, timings, file count,
 * direction and cancel state, plus the type of each file handled. copyFrom pulls selected figures
 * from another result and appends its file types instead of replacing them. reset returns every
 * field except isSend to its start value and empties the list for reuse.
 */
package com.cyvotor.easyshare.ui.entry;

import com.cyvotor.easyshare.model.TransferDefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享任务结果
 */

public class ShareResult {
    public float maxSpeed = 0;
    public long totalBytes = 0;
    public long totalSpendTime = 0;
    public long spendTime = 0;
    public int fileCount = 0;
    public long transferredBytes = 0;
    public boolean startShare = false;
    public boolean canceled = false;
    public boolean isSend = false;
    public List<TransferDefs.FileType> files = new ArrayList<>();

    public ShareResult() {

    }

    /**
     * Copies speed, totals, total time, file count, transferred bytes and the cancel flag;
     * spendTime, startShare and isSend keep their own values. Copying the same source twice lists
     * its file types twice.
     */
    public void copyFrom(ShareResult result) {
        this.maxSpeed = result.maxSpeed;
        this.totalBytes = result.totalBytes;
        this.totalSpendTime = result.totalSpendTime;
        this.fileCount = result.fileCount;
        this.transferredBytes = result.transferredBytes;
        this.canceled = result.canceled;
        files.addAll(result.files);
    }

    public void reset(){
        maxSpeed = 0;
        totalBytes = 0;
        totalSpendTime = 0;
        fileCount = 0;
        spendTime = 0;
        transferredBytes = 0;
        startShare = false;
        canceled = false;
        files.clear();
    }

    @Override
    public String toString() {
        return "ShareResult{" +
                "maxSpeed=" + maxSpeed +
                ", totalBytes=" + totalBytes +
                ", totalSpendTime=" + totalSpendTime +
                ", spendTime=" + spendTime +
                ", fileCount=" + fileCount +
                ", startShare=" + startShare +
                '}';
    }
}
