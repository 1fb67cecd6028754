/*
 * Finds installed-app entries whose sanitized display name contains the query, ignoring case, and
 * turns them into flat search rows: a group header labelled by the first file-type string, then
 * one child row per match. Entries come from AppListManager, and a match is kept only when its
 * path is non-empty and exists on disk. search and filterEntries refill two instance lists on each
 * call, so a list returned earlier is cleared and refilled by the next search.
 */
package com.cyvotor.easyshare.ui.search;

import android.content.Context;
import android.text.TextUtils;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppSearcher {

    /**
     * volatile lets other threads see a fully built instance through the unlocked check in
     * getInstance.
     */
    private static volatile AppSearcher instance;
    private List<AppFileEntry> matchedEntries = new ArrayList<AppFileEntry>();
    private List<SearchResult> resultItems = new ArrayList<SearchResult>();

    private AppSearcher() {
    }

    public static AppSearcher getInstance() {
        if (instance == null) {
            synchronized (AppSearcher.class) {
                // The second check stops two threads that both saw null from building two
                // instances.
                if (instance == null) {
                    instance = new AppSearcher();
                }
            }
        }

        return instance;
    }

    /**
     * Locks on the instance, so concurrent searches cannot interleave their clears and adds on the
     * shared lists.
     */
    public synchronized List<SearchResult> search(Context context, final String str) {
        resultItems.clear();

        filterEntries(str);
        if (matchedEntries.size() > 0) {
            //添加应用分组
            String type = context.getResources().getStringArray(R.array.array_file_type)[0];//应用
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

    /**
     * Replaced on every filter with the current list from AppListManager.
     */
    List<AppFileEntry> lastEntries = new ArrayList<>();
    /**
     * The lower-cased query is matched against the lower-cased sanitized name, so str must not be null.
     */
    private synchronized void filterEntries(String str) {
        matchedEntries.clear();

        //本次的文件列表
        lastEntries = AppListManager.getInstance().getAllApps();
        // An empty app list leaves matchedEntries empty, so search returns an empty list.
        if (lastEntries.size() <= 0) {
            //如果列表为空，直接结束
            return;
        }

        //进行新的匹配
        Iterator<AppFileEntry> it = lastEntries.iterator();
        boolean isMatched = false;
        while (it.hasNext()) {
            AppFileEntry entry = it.next();

            //采用小写匹配
            String name = "";
            // A null entry counts as an empty name, which only an empty query matches; its path
            // then stays empty, so it is skipped below.
            if (entry != null) {
                name = FileUtils.sanitizeFileName(entry.getDisplayName());
            }
            // Example: the name "Facebook" and the query "BOOK" become "facebook" and "book",
            // which matches.
            isMatched = name.toLowerCase().contains(str.toLowerCase());
            if (!isMatched) {
                //文件名不匹配
                continue;
            }

            //检查文件存在性
            String path = "";
            if (entry != null) {
                path = entry.getPath();
            }
            if (TextUtils.isEmpty(path)) {
                //路径为空
                continue;
            }
            File file = new File(path);
            // Each name match costs one disk check; entries whose file is gone are left out.
            if (!file.exists()) {
                //文件不存在
                continue;
            }

            matchedEntries.add(entry);
        }
    }
}
