/*
 * Receives the entries that FileUtils.listFiles builds, just before that method returns the same
 * list.
 */
package com.cyvotor.easyshare.ui.filesystem;

import java.util.ArrayList;

public interface FileListCallback {
    void onFilesListed(ArrayList<FileParcelable> files);
}
