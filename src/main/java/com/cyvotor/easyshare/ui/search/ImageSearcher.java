/*
 * search clears the shared result list, lets filterEntries refill the matches with a
 * case-insensitive substring test on sanitized display names, then adds a header holding the match
 * count followed by one child row per match. Both lists are reused across calls, so each search
 * overwrites the list the previous one returned. Child rows here are built with 1, where the other
 * searchers pass 2.
 */
package com.cyvotor.easyshare.ui.search;

import android.content.Context;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.ImageIndex;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that matches the entries from ImageIndex by display name and groups them under
 * file-type index 1.
 */
public class ImageSearcher {

    /**
     * volatile makes the instance built under the lock visible to the unlocked check in
     * getInstance.
     */
    private static volatile ImageSearcher instance;
    //匹配的文件
    private List<ImageEntry> matchedEntries = new ArrayList<ImageEntry>();
    private List<SearchResult> resultItems = new ArrayList<SearchResult>();

    private ImageSearcher() {
    }

    public static ImageSearcher getInstance() {
        if (instance == null) {
            synchronized (ImageSearcher.class) {
                if (instance == null) {
                    instance = new ImageSearcher();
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
            // The header carries the count and the shared matchedEntries list, which the next
            // search clears.
            String type = context.getResources().getStringArray(R.array.array_file_type)[1];
            SearchResult parent = new SearchResult(type, matchedEntries.size(), matchedEntries);
            resultItems.add(parent);

            for (FileEntry entry : matchedEntries) {
                SearchResult child = new SearchResult(entry, parent, 1);
                resultItems.add(child);
            }
        }

        return resultItems;
    }

    private synchronized void filterEntries(Context context, String str) {
        matchedEntries.clear();

        // Entries are fetched anew on each call from ImageIndex.
        List<ImageEntry> entries = ImageIndex.getInstance().getEntries();
        //进行新的匹配
        Iterator<ImageEntry> it = entries.iterator();
        boolean isMatched = false;
        while (it.hasNext()) {
            ImageEntry entry = it.next();

            //采用小写匹配
            String name = "";
            // A null entry keeps an empty name, which only an empty query matches.
            if (entry != null) {
                name = FileUtils.sanitizeFileName(entry.getDisplayName());
            }
            // Example: "IMG_0042.JPG" becomes "img_0042.jpg", which the query "jpg" matches.
            isMatched = name.toLowerCase().contains(str.toLowerCase());
            if (!isMatched) {
                //文件名不匹配
                continue;
            }

            matchedEntries.add(entry);
        }
    }
}
