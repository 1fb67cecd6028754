/*
 * search clears the shared result list, lets filterEntries refill the matches with a
 * case-insensitive substring test on sanitized display names, then adds a header holding the match
 * count followed by one child row per match. The match and result lists are instance fields, so
 * each search clears and refills the list the previous one returned.
 */
package com.cyvotor.easyshare.ui.search;

import android.content.Context;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.VideoIndex;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that matches the entries from VideoIndex by display name and groups them under
 * file-type index 2.
 */
public class VideoSearcher {

    /**
     * volatile makes the instance built under the lock visible to the unlocked check in
     * getInstance.
     */
    private static volatile VideoSearcher instance;
    //匹配的文件
    private List<VideoEntry> matchedEntries = new ArrayList<VideoEntry>();
    private List<SearchResult> resultItems = new ArrayList<SearchResult>();

    private VideoSearcher() {
    }

    public static VideoSearcher getInstance() {
        if (instance == null) {
            synchronized (VideoSearcher.class) {
                if (instance == null) {
                    instance = new VideoSearcher();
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
            String type = context.getResources().getStringArray(R.array.array_file_type)[2];
            // The header holds the count and the shared matchedEntries list, which the next search
            // clears.
            SearchResult parent = new SearchResult(type, matchedEntries.size(), matchedEntries);
            resultItems.add(parent);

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

        // Videos are fetched anew on each call from VideoIndex.
        List<VideoEntry> entries = VideoIndex.getInstance().getVideos();
        //进行新的匹配
        Iterator<VideoEntry> it = entries.iterator();
        boolean isMatched = false;
        while (it.hasNext()) {
            VideoEntry entry = it.next();

            //采用小写匹配
            String name = "";
            if (entry != null) {
                // A null entry keeps an empty name, which only an empty query matches.
                name = FileUtils.sanitizeFileName(entry.getDisplayName());
            }
            // Example: "Trip.MP4" becomes "trip.mp4", which the query "Trip" matches once
            // lower-cased.
            isMatched = name.toLowerCase().contains(str.toLowerCase());
            if (!isMatched) {
                //文件名不匹配
                continue;
            }

            matchedEntries.add(entry);
        }
    }
}
