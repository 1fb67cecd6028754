/*
 * Callbacks for a transfer row to report the user opening, installing, updating or launching the
 * file behind a FileEntry.
 */
package com.cyvotor.easyshare.ui.adapter.base;

import com.cyvotor.easyshare.ui.entry.FileEntry;

public interface TransferActionListener {

    void onInstallApp(FileEntry entry);

    void onUpdateApp(FileEntry entry);

    void onLaunchApp(FileEntry entry);

    void onOpenImage(FileEntry entry);

    void onPlayVideo(FileEntry entry);

    void onPlayMusic(FileEntry entry);

    void onOpenFile(FileEntry entry);

}
