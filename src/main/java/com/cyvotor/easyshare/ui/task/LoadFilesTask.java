/*
 * Lists one directory on a background thread, turns each child into a selectable
 * LayoutElementParcelable, replaces its size with a total from listing its path, sorts the list
 * and passes it to the callback on the main thread. loadFiles and computeSize both rely on
 * FileUtils.listFilesIfDirectory calling its callback before it returns, because the collected
 * data is read straight after the call. If the callback is never called, the list stays empty and
 * sizes stay 0.
 */
package com.cyvotor.easyshare.ui.task;

import android.os.AsyncTask;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.filesystem.FileListCallback;
import com.cyvotor.easyshare.ui.filesystem.FileParcelable;
import com.cyvotor.easyshare.ui.filesystem.FileUtils;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.file.FileComparator;

import java.util.ArrayList;
import java.util.Collections;

public class LoadFilesTask extends AsyncTask<Void, Void, ArrayList<LayoutElementParcelable>> {
    private ResultCallback<ArrayList<LayoutElementParcelable>> callback;
    private String directory;

    public LoadFilesTask(String directory, ResultCallback<ArrayList<LayoutElementParcelable>> callback) {
        this.directory = directory;
        this.callback = callback;
    }

    @Override
    protected ArrayList<LayoutElementParcelable> doInBackground(Void... params) {
        return loadFiles(params);
    }

    protected ArrayList<LayoutElementParcelable> loadFiles(Void... params) {
        // A task cancelled before it starts returns null at once, and onPostExecute is not called
        // for a cancelled task.
        if (isCancelled()) {
            return null;
        }

        final ArrayList<LayoutElementParcelable> data = new ArrayList<>();
        FileUtils.listFilesIfDirectory(directory, new FileListCallback() {
            @Override
            public void onFilesListed(ArrayList<FileParcelable> result) {
                for (FileParcelable info : result) {
                    LayoutElementParcelable file = toLayoutElement(info);
                    file.setSelectable(true);
                    // This overwrites the size set by toLayoutElement with the total from listing
                    // the entry's path.
                    computeSize(file);

                    if (file != null) {
                        data.add(file);
                    }
                }
            }
        });


        Collections.sort(data, new FileComparator(0, 0, 1));
        return data;
    }

    public void computeSize(final LayoutElementParcelable file) {
        // A one-element array holds the running total because the anonymous callback can only
        // capture effectively final locals.
        final long[] size = {0};
        FileUtils.listFilesIfDirectory(file.getPath(), new FileListCallback() {
            @Override
            public void onFilesListed(ArrayList<FileParcelable> result) {
                for (FileParcelable info : result) {
                    // Sums the sizes reported for the direct entries of the listing, one level
                    // deep.
                    size[0] += info.getSize();
                }
            }
        });

        file.setSize(size[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<LayoutElementParcelable> result) {
        deliverResult(result);
    }

    protected void deliverResult(ArrayList<LayoutElementParcelable> result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }

    /**
     * Directories and entries reporting size -1 get size 0 and an empty formatted size. A
     * 2048-byte file keeps 2048 and the string FileSizeFormatter makes from it. A formatting
     * exception is printed, leaving the size already set and an empty string.
     */
    private LayoutElementParcelable toLayoutElement(FileParcelable info) {
        long size = 0;
        String fileSize = "";
        final boolean isDir = info.isDirectory();
        if (isDir || info.getSize() == -1) {
        } else {
            try {
                size = info.getSize();
                fileSize = FileSizeFormatter.format(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new LayoutElementParcelable(TransferApplication.getAppContext(), info.getName(), info.getPath(), info.getPermission(), info.getOwner(), fileSize, size, false, "" + info.getDate(), info.isDirectory(), true);
    }
}
