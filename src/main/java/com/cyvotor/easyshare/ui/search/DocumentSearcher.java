/*
 * Searches documents from MediaLoader by sanitized display name, ignoring case, and returns a
 * header row labelled by file-type index 4 followed by one row per match. No path or existence
 * check is made, so every name match is kept. The matched and result lists are instance fields
 * reused on each call, so a list returned earlier is cleared and refilled by the next search.
 */
package com.cyvotor.easyshare.ui.search;

import android.content.Context;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.MediaLoader;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentSearcher {

    /**
     * volatile makes the instance built inside the lock visible to threads that take the unlocked
     * check.
     */
    private static volatile DocumentSearcher instance;
    //匹配的文件
    private List<DocumentEntry> matchedEntries = new ArrayList<DocumentEntry>();
    private List<SearchResult> resultItems = new ArrayList<SearchResult>();

    private DocumentSearcher() {
    }

    public static DocumentSearcher getInstance() {
        if (instance == null) {
            synchronized (DocumentSearcher.class) {
                if (instance == null) {
                    instance = new DocumentSearcher();
                }
            }
        }

        return instance;
    }

    /**
     * Locks on the instance so one search's clear cannot run while another is still adding rows.
     */
    public synchronized List<SearchResult> search(final Context context, final String str) {
        resultItems.clear();

        filterEntries(context, str);
        if (matchedEntries.size() > 0) {
            //添加分组
            String type = context.getResources().getStringArray(R.array.array_file_type)[4];
            SearchResult parent = new SearchResult(type, matchedEntries.size(), matchedEntries);
            resultItems.add(parent);

            //添加匹配项
            for (FileEntry entry : matchedEntries) {
                // Each child points to its header; the 2 is passed through unchanged.
                SearchResult child = new SearchResult(entry, parent, 2);
                resultItems.add(child);
            }
        }

        return resultItems;
    }

    private synchronized void filterEntries(Context context, String str) {
        matchedEntries.clear();

        // The list is fetched on each call, so results follow whatever MediaLoader holds at that
        // moment.
        List<DocumentEntry> entries = MediaLoader.getInstance().getAllFiles();
        //进行新的匹配
        Iterator<DocumentEntry> it = entries.iterator();
        boolean isMatched = false;
        while (it.hasNext()) {
            DocumentEntry entry = it.next();

            //采用小写匹配
            String name = "";
            if (entry != null) {
                // The name is lower-cased here, not at the match; for "Report.PDF" and the query
                // "pdf" the match succeeds.
                name = FileUtils.sanitizeFileName(entry.getDisplayName()).toLowerCase();
            }
            // The query and the name are both lower-cased, so the match ignores case.
            isMatched = name.contains(str.toLowerCase());
            if (!isMatched) {
                //文件名不匹配
                continue;
            }

            matchedEntries.add(entry);
        }
    }
}
