/*
 * Holds a process-wide catalog of files read from a MediaStore.Files cursor, split into document,
 * e-book and archive lists. scanFiles, reached through the synchronized loadFiles, clears the
 * lists, filters the rows, closes the cursor and sorts each list by modified time. getAllFiles
 * then merges the lists on demand. The loaded flag is changed only through setLoaded, not by the
 * scan.
 */
package com.cyvotor.easyshare.ui.cache;

import android.database.Cursor;
import android.provider.MediaStore;

import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 媒体文件加载器
 */
public class MediaLoader implements Loadable{
    private List<DocumentEntry> documents = new ArrayList<>();// 文档
    private List<DocumentEntry> ebookFiles = new ArrayList<>();// 电子书, PDF
    private List<DocumentEntry> archiveFiles = new ArrayList<>();
    private List<DocumentEntry> allFiles = new ArrayList<>();

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Set only by setLoaded, so callers mark the end of loading themselves.
     */
    private boolean loaded;

    private volatile static MediaLoader instance;

    private MediaLoader() {
    }

    public static MediaLoader getInstance() {
        if (instance == null) {
            synchronized (MediaLoader.class) {
                if (instance == null) {
                    instance = new MediaLoader();
                }
            }
        }
        return instance;
    }

    public void scanFiles(Cursor cursor) {
        // Clearing also empties the allFiles cache, so the next getAllFiles call rebuilds from the
        // new scan.
        clearLists();
        try {

            while (cursor.moveToNext()) {

                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                // Rows reporting a size of zero or less are skipped before the path is touched.
                if (fileSize <= 0) {
                    continue;
                }

                int elementId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                File file = new File(filePath);
                // MediaStore can still list files that were deleted or cannot be read, so they are
                // dropped here.
                if(!file.exists() || !file.canRead()) {
                    continue;
                }
                String name = file.getName();
                int type = ElementFactory.typeOf(filePath, false);

                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
                // The catch below then ends the whole scan early.
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
                DocumentEntry doc = new DocumentEntry(elementId, filePath, name, fileSize, type, dateAdded);

                // Categories 0, 1 and 3 count as documents, 4 and 8 as e-books, 2 as archives; any
                // other category is dropped.
                switch (type) {
                    case 0:
                    case 1:
                    case 3:
                        documents.add(doc);
                        break;
                    case 4:
                    case 8:
                        ebookFiles.add(doc);
                        break;
                    case 2:
                        archiveFiles.add(doc);
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // Any failure stops reading further rows, but rows added so far are still sorted and
            // kept.
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, so callers must not use it after loadFiles.
            cursor.close();
        }
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareByModifiedTime((DocumentEntry)obj1, (DocumentEntry)obj2);
            }

            public int compareByModifiedTime(DocumentEntry d1, DocumentEntry d2) {

                // Sorts newest modified first, null entries first.
                if (d1 == null && d2 == null) {
                    return 0;
                } else if (d1 == null) {
                    return -1;
                } else if (d2 == null) {
                    return 1;
                } else if (d1.getModifiedTime() > d2.getModifiedTime()) {
                    return -1;
                } else if (d1.getModifiedTime() < d2.getModifiedTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
        // Sorting runs after the cursor is closed, even when the scan stopped on an error.
        Collections.sort(documents, comparator);
        Collections.sort(ebookFiles, comparator);
        Collections.sort(archiveFiles, comparator);
    }

    private void clearLists() {
        documents.clear();
        archiveFiles.clear();
        ebookFiles.clear();
        allFiles.clear();
    }

    /**
     * Built once per scan from documents, then archives, then e-books. Later calls return a copy
     * of this list until clearLists resets it.
     */
    public List<DocumentEntry> getAllFiles() {
        if (allFiles.size() > 0)
            return new ArrayList<>(allFiles);
        allFiles.addAll(documents);
        allFiles.addAll(archiveFiles);
        allFiles.addAll(ebookFiles);
        return new ArrayList<>(allFiles);
    }

    /**
     * synchronized on the singleton, so two loadFiles calls never interleave their clearing and
     * filling.
     */
    public synchronized void loadFiles(Cursor cursorWrapper) {
        scanFiles(cursorWrapper);
    }

    public List<DocumentEntry> getDocuments() {
        // Returns the live list, which the next scan clears and refills.
        return documents;
    }

    public List<DocumentEntry> getEbookFiles() {
        return ebookFiles;
    }

    public List<DocumentEntry> getArchiveFiles() {
        return archiveFiles;
    }

    public int getArchiveCount() {
        return archiveFiles.size();
    }

    public int getDocumentCount() {
        return documents.size();
    }

    public int getEbookCount() {
        return ebookFiles.size();
    }

    /**
     * Here category 1 maps to e-books, unlike scanFiles, where category 1 counts as a
     * document.
     */
    public int getCountForCategory(int category) {
        int count = 0;
        // Categories other than 0, 1 and 2 give 0.
        switch (category) {

            case 2:
                count = getArchiveCount();
                break;
            case 0:
                count = getDocumentCount();
                break;
            case 1:
                count = getEbookCount();
                break;

            default:
                break;
        }
        return count;
    }
}
