/*
 * Deletes the currently selected transfer history records on a background thread, then reloads the
 * grouped history and passes it to a callback on the main thread. doInBackground reads the
 * selection from the SelectionManager singleton and starts per-type statistics on a separate
 * ThreadUtils worker. It then deletes the records and returns the regrouped list, which
 * onPostExecute hands to the callback.
 */
package com.cyvotor.easyshare.ui.task;

import android.os.AsyncTask;

import com.cyvotor.easyshare.datatransfer.history.TransferHistoryUtils;
import com.cyvotor.easyshare.model.TransferDefs.FileType;
import com.cyvotor.easyshare.ui.cache.SelectionManager;
import com.cyvotor.easyshare.ui.entry.CategorizedEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.List;

/**
 * @ClassName: DeleteHistoryTask
 */
public class DeleteHistoryTask extends AsyncTask<Void, Void, List<CategorizedEntry>> {

    private ResultCallback<List<CategorizedEntry>> callback;

    public DeleteHistoryTask(ResultCallback<List<CategorizedEntry>> callback) {
        this.callback = callback;
    }

    @Override
    protected List<CategorizedEntry> doInBackground(Void... params) {
        return deleteSelectedAndReload(params);
    }

    @Override
    protected void onPostExecute(List<CategorizedEntry> list) {
        deliverResult(list);
    }

    /**
     * If the task is already cancelled, it returns null before reading the selection, so nothing
     * is deleted or recorded.
     */
    protected List<CategorizedEntry> deleteSelectedAndReload(Void... params) {
        if (isCancelled()) return null;
        final List<FileEntry> selected = SelectionManager.getInstance().getSelected();

        // report delete count to statistics
        recordDeleteStats(selected);

        // delete records
        TransferHistoryUtils.deleteRecords(selected);
        // The history is reloaded after deletion, so the returned groups no longer contain the
        // deleted records.
        return TransferHistoryUtils.getGroupedRecords();
    }

    /**
     * Counts the selected entries by file type on a ThreadUtils worker and sends one history event
     * for each type with at least one entry. Deletion in the calling method goes ahead without
     * waiting for this count.
     */
    private void recordDeleteStats(final List<FileEntry> selected) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int apkNum = 0;
                int imgNum = 0;
                int audioNum = 0;
                int videoNum = 0;
                int docNum = 0;
                for (FileEntry entry : selected) {
                    FileType fileType = entry.getFileType();
                    if (fileType == FileType.APK) {
                        apkNum++;
                    } else if (fileType == FileType.IMAGE) {
                        imgNum++;
                    } else if (fileType == FileType.AUDIO) {
                        audioNum++;
                    } else if (fileType == FileType.VIDEO) {
                        videoNum++;
                    } else {
                        // Any type other than APK, IMAGE, AUDIO and VIDEO is counted under
                        // delete_files.
                        docNum++;
                    }

                    // Once all five counters are above zero, further entries cannot change which
                    // events are sent, because recordCount only checks for a positive count.
                    // Example: the selection [APK, IMAGE, AUDIO, VIDEO, DOCUMENT, IMAGE] stops
                    // after the fifth entry.
                    if (apkNum > 0 && imgNum > 0 && audioNum > 0 && videoNum > 0 && docNum > 0) {
                        break;
                    }
                }

                recordCount(apkNum, "delete_app");
                recordCount(imgNum, "delete_photo");
                recordCount(audioNum, "delete_music");
                recordCount(videoNum, "delete_video");
                recordCount(docNum, "delete_files");
            }
        });
    }

    /**
     * Sends one event under the history category with the given key, however many entries matched;
     * num only decides whether the event is sent at all.
     */
    private void recordCount(int num, String key) {
        if (num > 0) {
            StatisticsQueue.getInstance().sendNormal("history", key, false);
        }
    }

    /**
     * Called from onPostExecute on the main thread. The callback is invoked unconditionally, so it
     * must be non-null.
     */
    protected void deliverResult(List<CategorizedEntry> list) {
        super.onPostExecute(list);
        callback.onResult(list);
    }

}
