/*
 * Turns each file-entry action callback into one analytics event. The category is the type string
 * given at construction, and the action is a fixed name per callback, such as app_install or
 * video_play; the entry itself is ignored. Each event goes through StatisticsQueue.sendNormal with
 * isSave false, so it is queued for the URL report and also sent to the Firebase and Facebook
 * reporters.
 */
package com.cyvotor.easyshare.util.analytics;

import com.cyvotor.easyshare.ui.adapter.base.TransferActionListener;
import com.cyvotor.easyshare.ui.entry.FileEntry;

public class AppEntryClickListener implements TransferActionListener {
    public String type;

    public AppEntryClickListener(String type) {
        this.type = type;
    }

    @Override
    public void onInstallApp(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "app_install", false);
    }

    @Override
    public void onUpdateApp(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "app_update", false);
    }

    @Override
    public void onLaunchApp(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "app_open", false);
    }

    @Override
    public void onOpenImage(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "photo_click", false);
    }

    @Override
    public void onPlayVideo(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "video_play", false);
    }

    @Override
    public void onPlayMusic(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "music_play", false);
    }

    @Override
    public void onOpenFile(FileEntry entry) {
        StatisticsQueue.getInstance().sendNormal(type, "file_open", false);
    }
}
