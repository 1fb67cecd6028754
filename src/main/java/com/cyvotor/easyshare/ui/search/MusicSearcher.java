/*
 * Searches songs from MusicLibrary by sanitized display name, ignoring case, and returns a header
 * row labelled by file-type index 3 followed by one child row per match. search clears the shared
 * result list, filterEntries refills the shared match list, and the header is then built over that
 * list. Both lists are instance fields, so each call clears and refills the list the previous call
 * returned.
 */
package com.cyvotor.easyshare.ui.search;

import android.content.Context;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.MusicLibrary;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicSearcher {

    /**
     * volatile makes the instance built under the lock visible to threads taking the unlocked
     * check.
     */
    private static volatile MusicSearcher instance;
    private List<AudioEntry> matchedEntries = new ArrayList<AudioEntry>();
    private List<SearchResult> resultItems = new ArrayList<SearchResult>();

    private MusicSearcher() {
    }

    public static MusicSearcher getInstance() {
        if (instance == null) {
            synchronized (MusicSearcher.class) {
                if (instance == null) {
                    instance = new MusicSearcher();
                }
            }
        }

        return instance;
    }

    /**
     * Locks on the instance so concurrent searches cannot mix their clears and adds.
     */
    public synchronized List<SearchResult> search(final Context context, final String str) {
        resultItems.clear();

        filterEntries(context, str);
        if (matchedEntries.size() > 0) {
            //添加分组
            String type = context.getResources().getStringArray(R.array.array_file_type)[3];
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

        // Songs are fetched on each call, so results follow the library's current contents.
        List<AudioEntry> entries = MusicLibrary.getInstance().getSongs();
        //进行新的匹配
        Iterator<AudioEntry> it = entries.iterator();
        boolean isMatched = false;
        while (it.hasNext()) {
            AudioEntry entry = it.next();

            //采用小写匹配
            String name = "";
            if (entry != null) {
                // A null entry keeps an empty name, which only an empty query matches; for
                // "Song.MP3" and "mp3" the match succeeds.
                name = FileUtils.sanitizeFileName(entry.getDisplayName());
            }
            // Both the name and the query are lower-cased, so a match ignores case.
            isMatched = name.toLowerCase().contains(str.toLowerCase());
            if (!isMatched) {
                //文件名不匹配
                continue;
            }

            matchedEntries.add(entry);
        }
    }
}
