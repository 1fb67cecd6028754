/*
 * Fills in the size, and in one case the file count, of directory entries on a background thread,
 * then gives the same list back to the callback on the main thread. Entries are changed in place.
 * If no entry is a directory, nothing is computed. Otherwise null entries, non-directories and
 * APK-typed entries are skipped, and the rest either sum their children's stored sizes or walk the
 * directory on disk, depending on mediaFolderType.
 */
package com.cyvotor.easyshare.ui.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.filesystem.FileUtils;

import java.io.File;
import java.util.List;

public class EntrySizeTask extends AsyncTask<Void, Void, List<FileEntry>> {

    private List<FileEntry> entries;
    private ResultCallback<List<FileEntry>> callback;

    public EntrySizeTask(List<FileEntry> entries, ResultCallback<List<FileEntry>> callback) {
        this.entries = entries;
        this.callback = callback;
    }

    @Override
    protected List<FileEntry> doInBackground(Void... params) {
        return computeSizes(params);
    }

    protected List<FileEntry> computeSizes(Void[] params) {
        // An empty list, or one with no directory in it, is returned unchanged.
        if (!hasSelectedEntries()) {
            return entries;
        }

        for (FileEntry entry : entries) {
            if (entry == null) {
                continue;
            }

            // Directories typed as APK keep whatever size they already carry.
            if (!entry.isDirectory || entry.getFileType() == TransferDefs.FileType.APK) {
                continue;
            }

            // mediaFolderType 1 and 2 sum the sizes already stored on the children; any other value
            // walks the directory on disk.
            switch (entry.mediaFolderType) {
                case 1:
                case 2: {
                    //计算已存在
                    entry.size = sumSizes(entry.children);
                }
                break;

                default: {
                    File f = new File(entry.getPath());
                    entry.size = FileUtils.totalSize(f);
                    entry.count = FileUtils.countFiles(f);
                }
                break;
            }
        }

        return entries;
    }

    /**
     * Adds the stored size of each child whose path still exists on disk; null children, empty
     * paths and missing files add nothing. For example, children of 100, 200 (deleted) and 50
     * bytes give 150. count is not touched on this branch.
     */
    private long sumSizes(List<? extends FileEntry> files) {
        if (files == null || files.isEmpty()) {
            return 0;
        }

        long size = 0;
        for (FileEntry entry : files) {
            if (entry == null) {
                continue;
            }

            if (TextUtils.isEmpty(entry.getPath())) {
                continue;
            }

            File f = new File(entry.getPath());
            if (f.exists()) {
                size += entry.size;
            }
        }

        return size;
    }

    private boolean hasSelectedEntries() {
        if (entries.isEmpty()) {
            return false;
        }

        for (FileEntry entry : entries) {
            //如果是目录才需要
            if (entry.isDirectory) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(List<FileEntry> result) {
        deliverResult(result);
    }

    /**
     * AsyncTask calls this only after doInBackground finishes without cancellation; a cancelled
     * task gets onCancelled and the callback is never called.
     */
    protected void deliverResult(List<FileEntry> result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
