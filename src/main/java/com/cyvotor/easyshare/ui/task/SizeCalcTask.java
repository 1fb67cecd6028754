/*
 * Computes, on a background thread, the total byte size of the entries chosen for sending, which
 * are grouped in a LongSparseArray keyed by file type ordinal. Before summing, doInBackground
 * fills in the size and count of document-type folders whose size is still 0. It gets these either
 * from the folders' children or by walking the folder on disk, and writes them into the FileEntry
 * objects themselves. SizeResult then adds up every entry of every list, and the result goes to
 * the callback on the main thread.
 */
package com.cyvotor.easyshare.ui.task;

import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import com.cyvotor.easyshare.model.TransferDefs.FileType;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.filesystem.FileUtils;

import java.io.File;
import java.util.List;

/**
 * @ClassName: SizeCalcTask
 * @Description: 计算待发送的文件总大小。例如：一个文件夹，把内部所有的文件打平计算一下的文件总大小。
 */
public class SizeCalcTask extends AsyncTask<Void, Void, SizeCalcTask.SizeResult> {

    /**
     * Example: key lists with sizes [100, 200] and [50] give totalSize 350. A key whose list is
     * null adds nothing.
     */
    public static class SizeResult {
        public long totalSize = 0;
        public LongSparseArray<List<? extends FileEntry>> sizeMap;

        public SizeResult(LongSparseArray<List<? extends FileEntry>> sizeMap) {
            this.sizeMap = sizeMap;
            for (int i = 0; i < sizeMap.size(); i++) {
                List<? extends FileEntry> list = sizeMap.get(sizeMap.keyAt(i));
                if (list != null) {
                    for (FileEntry fileEntry : list) {
                        totalSize += fileEntry.size;
                    }
                }
            }
        }
    }

    private LongSparseArray<List<? extends FileEntry>> sizeMap;
    private ResultCallback<SizeResult> callback;

    public SizeCalcTask(LongSparseArray<List<? extends FileEntry>> sizeMap, ResultCallback<SizeResult> callback) {
        this.sizeMap = sizeMap;
        this.callback = callback;
    }

    @Override
    protected SizeResult doInBackground(Void... params) {
        // Without a DOCUMENT list there are no folders to measure, so the map is summed as it is.
        if (!sizeMap.containsKey(FileType.DOCUMENT.ordinal())) {
            return new SizeResult(sizeMap);
        }
        List<? extends FileEntry> entries = sizeMap.get(FileType.DOCUMENT.ordinal());
        File root;
        for (FileEntry fileEntry : entries) {
            // A size of 0 marks a folder that has not been measured. A folder that really is empty
            // is measured again on every run and gives the same result.
            if (fileEntry != null && fileEntry.isDirectory && fileEntry.size == 0) {
                // mediaFolderType 1 and 2 take the size from the already known children; any other
                // value walks the folder on disk.
                switch (fileEntry.mediaFolderType) {
                    case 1:
                    case 2:
                        fileEntry.size = sumSizes(fileEntry.children);
                        // With no children, size becomes 0 from sumSizes and count is left
                        // unchanged.
                        if (fileEntry.children != null && !fileEntry.children.isEmpty()) {
                            fileEntry.count = fileEntry.children.size();
                        }
                        break;
                    default:
                        root = new File(fileEntry.getPath());
                        // Walks the folder on disk, so it can take time for large trees. This is
                        // why the work runs in doInBackground.
                        fileEntry.size = FileUtils.totalSize(root);
                        fileEntry.count = FileUtils.countFiles(root);
                        break;
                }
            }
        }
        return new SizeResult(sizeMap);
    }

    /**
     * sum size of fileSet
     */
    private long sumSizes(List<? extends FileEntry> fileSet) {
        if (fileSet == null || fileSet.isEmpty()) {
            return 0;
        }
        long totalSize = 0;
        for (FileEntry f : fileSet) {
            totalSize += f.size;
        }
        return totalSize;
    }

    @Override
    protected void onPostExecute(SizeResult sizeResult) {
        deliverResult(sizeResult);
    }

    /**
     * deliver result to callback
     */
    protected void deliverResult(SizeResult result) {
        // Runs on the main thread. The callback is always invoked and must be non-null.
        super.onPostExecute(result);
        callback.onResult(result);
    }

}
