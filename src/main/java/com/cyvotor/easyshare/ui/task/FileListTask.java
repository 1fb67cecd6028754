/*
 * Lists one directory in the background, turns each child into a LayoutElementParcelable, sorts
 * the list with FileComparator and hands it to a callback on the main thread. While building the
 * elements it resets and then increments the folderCount and fileCount fields of the given
 * StorageFilesFragment. Those counters are written from the background thread and describe this
 * listing once the task has run.
 */
package com.cyvotor.easyshare.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.filesystem.FileListCallback;
import com.cyvotor.easyshare.ui.filesystem.FileParcelable;
import com.cyvotor.easyshare.ui.filesystem.FileUtils;
import com.cyvotor.easyshare.ui.fragment.StorageFilesFragment;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.file.FileComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @ClassName: FileListTask
 */
public class FileListTask extends AsyncTask<Void, Void, ArrayList<LayoutElementParcelable>> {

    private String path;

    private boolean showHidden;

    private StorageFilesFragment storageFragment;

    private Context context;

    private ResultCallback<ArrayList<LayoutElementParcelable>> callback;

    public FileListTask(Context context, String path, StorageFilesFragment storageFragment, boolean showHidden, ResultCallback<ArrayList<LayoutElementParcelable>> callback) {
        this.path = path;
        this.storageFragment = storageFragment;
        this.context = context;
        this.showHidden = showHidden;
        this.callback = callback;
    }

    @Override
    protected ArrayList<LayoutElementParcelable> doInBackground(Void... params) {
        return loadLayoutElements(params);
    }

    @Override
    protected void onPostExecute(ArrayList<LayoutElementParcelable> elements) {
        deliverResult(elements);
    }

    protected ArrayList<LayoutElementParcelable> loadLayoutElements(Void... params) {
        if (isCancelled()) {
            return null;
        }
        // The counters are zeroed first so that a fragment reused across directories does not add
        // to the previous directory's totals.
        storageFragment.folderCount = 0;
        storageFragment.fileCount = 0;
        final ArrayList<LayoutElementParcelable> elements = new ArrayList<>();
        // Entries reach elements only through this callback, so the sort below sees only what was
        // added before listFilesIfDirectory returns.
        FileUtils.listFilesIfDirectory(path, new FileListCallback() {
            @Override
            public void onFilesListed(ArrayList<FileParcelable> files) {
                for (FileParcelable file : files) {
                    LayoutElementParcelable e = toLayoutElement(file);
                    if (e != null) {
                        elements.add(e);
                    }
                }
            }
        });
        // The list is sorted in place on the background thread, so the callback receives it
        // already ordered.
        Collections.sort(elements, new FileComparator(0, 0, 1));
        return elements;
    }

    protected void deliverResult(ArrayList<LayoutElementParcelable> elements) {
        super.onPostExecute(elements);
        callback.onResult(elements);
    }

    /**
     * Directories count as folders and get size 0 with an empty description. Files count as files
     * and, when getSize is not -1, carry their byte size and its formatted text. Example: a
     * 2048-byte file gets sizeLong 2048 and the text from FileSizeFormatter.formatSize(2048); a
     * file reporting -1 keeps size 0 and an empty description.
     */
    private LayoutElementParcelable toLayoutElement(FileParcelable file) {
        String description = "";
        boolean isDir = file.isDirectory();
        long sizeLong = 0;
        if (isDir) {
            storageFragment.folderCount += 1;
        } else {
            if (file.getSize() != -1) {
                // If formatting throws, sizeLong already holds the size while description stays
                // empty.
                try {
                    sizeLong = file.getSize();
                    description = FileSizeFormatter.formatSize(sizeLong);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            storageFragment.fileCount += 1;
        }

        // The date becomes a string through concatenation with an empty string, and showHidden
        // from the constructor is passed to every element.
        LayoutElementParcelable layoutElement = new LayoutElementParcelable(context, file.getName(), file.getPath(),
                file.getPermission(), file.getOwner(), description, sizeLong, false, file.getDate() + "", file.isDirectory(),
                showHidden);

        return layoutElement;
    }
}
