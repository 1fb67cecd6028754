/*
 * Keeps one app-wide map of chosen FileEntry objects, keyed by unique name, plus a list of
 * EntryGroup sessions, and reports every change to registered EntryObserver callbacks. putEntry
 * and putEntries stamp ids before storing, while the remove methods delete by unique name and send
 * per-item or batch callbacks. groupByType rebuilds the shared entriesByType array from the map on
 * each call, and getSortedEntries builds on it to give a newest-first flat list with media folder
 * children attached. buildElements and appendSession turn sessions into AdapterItem rows, then
 * move obb documents under their app row afterwards.
 */
package com.cyvotor.easyshare.ui.cache;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.adapter.FileComparator;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.EntryGroup;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.entry.VideoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntryCache {

    /**
     * Set once by the double-checked locking in getInstance; volatile makes a fully built instance
     * visible to other threads.
     */
    private static volatile EntryCache instance;
    /**
     * Filled by addSession; releaseAll drains each session's entry map and then clears this list.
     */
    private List<EntryGroup> sessions = new ArrayList<>();
    /**
     * Keyed by getUniqueName, so putting a second entry with the same name replaces the first
     * without any removal callback.
     */
    private Map<String, FileEntry> entries = new HashMap<>();
    private List<EntryObserver> observers = new ArrayList<>();
    private List<EntryListener> listeners = new ArrayList<>();
    /**
     * Cleared and refilled by every groupByType call; getSortedEntries reads it right after
     * calling groupByType.
     */
    private LongSparseArray<List<? extends FileEntry>> entriesByType = new LongSparseArray<>();
    /**
     * Scratch buffer for getSortedEntries, cleared at the start of each call so results don't pile
     * up.
     */
    private List<FileEntry> sortedEntries = new ArrayList<>();

    private EntryCache() {}

    public static EntryCache getInstance() {
        if (instance == null) {
            synchronized (EntryCache.class) {
                if (instance == null) {
                    instance = new EntryCache();
                }
            }
        }
        return instance;
    }

    /**
     * Remove missing files from collection - e.g, files will be
     * there on startup and not there after being moved on the
     * device
     */
    public void removeMissingFiles() {
        // An entry is dropped when its own non-empty path no longer exists, or when it has
        // children and none of them exists. For example, a folder whose three children were all
        // deleted is removed even though the folder is still there. An entry with an empty path
        // counts as present. Removal goes through the iterator so the map can shrink during the
        // loop, and each removal sends onItemRemoved and onChanged.
        Iterator<Map.Entry<String, FileEntry>> iterator = entries.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, FileEntry> pair = iterator.next();
            FileEntry entry = pair.getValue();
            String path = entry.getPath();
            boolean childFound = false;
            List<? extends FileEntry> childNodes = entry.children;
            if(childNodes != null && childNodes.size() > 0) {
                for(int i = 0; i < childNodes.size(); i++) {
                    FileEntry child = childNodes.get(i);
                    if(child != null && !TextUtils.isEmpty(child.getPath())) {
                        File file = new File(child.getPath());
                        if(file.exists()) {
                            childFound = true;
                            break;
                        }
                    }
                }
            } else childFound = true;

            File file1 = null;
            boolean parentFound = true;
            if(!TextUtils.isEmpty(path)) {
                file1 = new File(path);
                parentFound = file1.exists();
            }

            if (!parentFound || !childFound){
                iterator.remove();
                notifyItemRemoved(entry);
                notifyChanged();
            }
        }
    }

    public void clearEntries() {
        // Swaps in a new empty map, so no per-entry onItemRemoved is sent, unlike releaseAll which
        // reports each entry.
        entries = new HashMap<>();
        notifyChanged();
    }

    public void addSession(final EntryGroup session) {
        this.sessions.add(session);
        //append entries to manager
        final SendManager manager = SendManager.getInstance();
        // The session's type-grouped entries are also handed to SendManager at the moment the
        // session is added.
        manager.addEntries(session.getGroupedEntries());
    }

    /**
     * Get all sessions.
     */
    public List<EntryGroup> getSessions() {
        return this.sessions;
    }

    public List<AdapterItem> buildElements(final Context context, final List<EntryGroup> sessions) {
        List<AdapterItem> elements = new ArrayList<>();
        for(int i = 0; i < sessions.size(); i++) {
            // The first session gets no header row and each later one does; with three sessions,
            // headers appear before the second and third.
            appendSession(context, elements, sessions.get(i), i != 0 ? true : false);
        }
        return elements;
    }

    public void appendSession(final Context context, final List<AdapterItem> appendTo, final EntryGroup session, boolean showHeader) {

        // Obb entries are held back here and placed only after every type group has been written,
        // since insertMappedEntries looks for rows that must already be in the list.
        List<Map<AdapterItem, FileEntry>> obbFiles = new ArrayList<>();

        AdapterItem header = new AdapterItem(session.getTitle(), "", session.getGroupType());
        if (showHeader) appendTo.add(header);
        LongSparseArray<List<? extends FileEntry>> sessionData = session.getGroupedEntries();

        // Only type indexes 0 to OPENABLE_TYPES - 1 are read; any larger key in the session's
        // grouped data is ignored, and the string array must hold at least that many titles.
        for (int i = 0; i < OPENABLE_TYPES; i++) {
            List<? extends FileEntry> files = sessionData.get(i);
            if (files == null || files.isEmpty()) continue;

            String title = context.getResources().getStringArray(R.array.array_file_type)[i];
            AdapterItem subheader = new AdapterItem(title, files, i, session.getGroupType());
            appendTo.add(subheader);

            for (int j = 0; j < files.size(); j++) {
                AdapterItem element;
                // Image rows are built with kind 3 and other rows with kind 2, so the adapter can
                // give images their own layout.
                if (i == TransferDefs.FileType.IMAGE.ordinal()) {
                    element = new AdapterItem(3, subheader, files.get(j));
                    appendTo.add(element);
                } else {
                    FileEntry entry = files.get(j);
                    if (!entry.isObb) {
                        element = new AdapterItem(2, subheader, files.get(j));
                        appendTo.add(element);
                    } else {
                        // Each obb file is kept with its subheader, so a type group may hold
                        // several obb files.
                        obbFiles.add(Collections.singletonMap(subheader, files.get(j)));
                    }
                }
            }
        }

        if (!obbFiles.isEmpty()) {
            for (Map<AdapterItem, FileEntry> obbFile : obbFiles) {
                insertMappedEntries(context, appendTo, obbFile);
            }
            // A type group that held only obb files leaves its subheader with no rows after it; if
            // that subheader ends the list, it is dropped here.
            removeLastHeader(appendTo);
        }
    }

    /**
     * For each DocumentEntry value, its display name is matched against the package name of
     * AppFileEntry rows, and the row is inserted just after the first match. For example, with an
     * app row for com.x at index 1, the obb row goes to index 2. When no app matches, the row goes
     * after the first kind-1 row titled with file type string 4 and its isObb flag is cleared, so
     * a later appendSession keeps it as an ordinary row. Values that are not DocumentEntry are
     * skipped.
     */
    public void insertMappedEntries(final Context context, final List<AdapterItem> appendTo,
                                    Map<AdapterItem, FileEntry> mappedEntries) {

        if (mappedEntries == null || mappedEntries.isEmpty()) return;
        Iterator<Map.Entry<AdapterItem, FileEntry>> iterator = mappedEntries.entrySet().iterator();

        while (iterator.hasNext()) {
            int folderIndex = -1;
            int documentIndex = -1;
            Map.Entry<AdapterItem, FileEntry> entry = iterator.next();
            FileEntry entryData = entry.getValue();
            if (entryData instanceof DocumentEntry) {
                DocumentEntry documentInfo = (DocumentEntry) entryData;
                String parentId = documentInfo.getDisplayName();
                for (int i = 0; i < appendTo.size(); i++) {
                    AdapterItem item = appendTo.get(i);
                    if (item.entry instanceof AppFileEntry) {
                        AppFileEntry appFileData = (AppFileEntry) item.entry;
                        if (appFileData.getPackageName().equals(parentId)) {
                            folderIndex = i;
                            break;
                        }
                    }
                }

                if (folderIndex != -1) {
                    folderIndex = folderIndex + 1;
                    AdapterItem obbItem = new AdapterItem(2, entry.getKey(), documentInfo);
                    appendTo.add(folderIndex, obbItem);
                } else {
                    for (int j = 0; j < appendTo.size(); j++) {
                        AdapterItem item = appendTo.get(j);
                        if (item.type == 1) {
                            if (TextUtils.equals(item.title, context.getResources().getStringArray(R.array.array_file_type)[4])) {
                                documentIndex = j;
                                break;
                            }
                        }
                    }

                    if (documentIndex != -1) {
                        documentIndex = documentIndex + 1;
                    }

                    documentInfo.isObb = false;
                    AdapterItem obbItem = new AdapterItem(2, entry.getKey(), documentInfo);
                    appendTo.add(documentIndex, obbItem);
                }
            }
        }
    }

    /**
     * Remove a trailing header item.
     */
    public void removeLastHeader(List<AdapterItem> appendTo) {
        // A null or empty list is left alone; otherwise only the last row is checked, and it is
        // removed only when its kind is 1.
        if (appendTo == null || appendTo.isEmpty()) return;
        int position = appendTo.size() - 1;
        AdapterItem possibleHeader = appendTo.get(position);
        if (possibleHeader.type == 1) {
            appendTo.remove(position);
        }
    }

    /**
     * Groups are joined in ascending type key order, because LongSparseArray keeps its keys
     * sorted, with each group already ordered by FileComparator. The sort that follows is stable,
     * so entries with equal groupId keep that order. For example, groupIds image 100, document 200
     * and video 100 come out as document, image, video.
     */
    public List<FileEntry> getSortedEntries() {
        sortedEntries.clear();
        groupByType();

        for(int i = 0; i < entriesByType.size(); i++) {
            final long key = entriesByType.keyAt(i);
            if(entriesByType.get(key) != null) {
                sortedEntries.addAll(new ArrayList<>(entriesByType.get(key)));
            }
        }
        // The sort works on a copy, so sortedEntries keeps its type order.
        final List<FileEntry> result = new ArrayList<>(sortedEntries);
        // Sorts by groupId, newest first, so the most recently added batch comes first. Null
        // entries come first.
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                final FileEntry a = (FileEntry) o1;
                final FileEntry b = (FileEntry) o2;
                return compareByGroupId(a, b);
            }
            public int compareByGroupId(final FileEntry a, final FileEntry b) {
                if(a == null && b == null) return 0;
                else if(a == null) return -1;
                else if(b == null) return 1;
                else {
                    if(a.groupId > b.groupId) return -1;
                    else if(a.groupId == b.groupId) return 0;
                    else return 1;
                }
            }
        });

        // The entries changed here are the same objects held in the map, so the children set here
        // stay on the cached entries.
        attachCachedLists(result);

        return result;
    }

    /**
     * Only directory entries are touched. When the index's folder map is empty, the old children
     * are kept. Otherwise children become the list stored for the exact path, or null if that path
     * has no list.
     */
    private void attachCachedLists(final List<FileEntry> entries) {
        for(int i = 0; i < entries.size(); i++) {
            FileEntry entry = entries.get(i);
            if(!entry.isDirectory) continue;
            // A mediaFolderType of 1 means children come from ImageIndex and 2 from VideoIndex;
            // any other value leaves the children as they are.
            if(entry.mediaFolderType == 1) {
                HashMap<String, List<ImageEntry>> mapPhotos = ImageIndex.getInstance().getFolderMap();
                if(mapPhotos == null || mapPhotos.isEmpty()) continue;
                if(!TextUtils.isEmpty(entry.getPath())) {
                    entry.children = mapPhotos.get(entry.getPath());
                }
            } else if(entry.mediaFolderType == 2) {
                HashMap<String, List<VideoEntry>> mapVideos = VideoIndex.getInstance().getFolderMap();
                if(mapVideos == null || mapVideos.isEmpty()) continue;
                if(!TextUtils.isEmpty(entry.getPath())) {
                    entry.children = mapVideos.get(entry.getPath());
                }
            }
        }
    }

    /**
     * Adds the size of each entry whose path exists on disk at call time; null entries and empty
     * paths add nothing. For example, a present file of 10 and a missing file of 20 give 10.
     */
    public long getExistingSize(final List<FileEntry> entries) {
        long size = 0;
        for(FileEntry entry : entries) {
            if(entry == null || TextUtils.isEmpty(entry.getPath())) continue;
            final File file = new File(entry.getPath());
            if(file.exists()) {
                size = size + entry.size;
            }
        }
        return size;
    }


    /**
     * fileId is set only while it is still 0, from the current time plus getIndex. groupId is
     * reset on every put, so putting an entry again moves it to the front in getSortedEntries.
     * onChanged is sent before onItemAdded.
     */
    public <T extends FileEntry> void putEntry(T chunk) {
        if(chunk.fileId == 0) {
            chunk.fileId = System.currentTimeMillis() + chunk.getIndex();
        }
        chunk.groupId = System.currentTimeMillis();
        entries.put(chunk.getUniqueName(), chunk);
        notifyChanged();
        notifyItemAdded(chunk);
    }

    public void removeEntry(FileEntry entry) {
        // A null-or-empty name, or a name not in the map, changes nothing and sends no callbacks.
        if(!TextUtils.isEmpty(entry.getUniqueName())) {
            if(entries.containsKey(entry.getUniqueName())) {
                entries.remove(entry.getUniqueName());
                notifyChanged();
                notifyItemRemoved(entry);
            }
        }
    }

    /**
     * For each app entry, removes the map entry with its unique name and also any obb
     * LayoutElementParcelable whose title equals the app's package name. No per-item callbacks are
     * sent; onChanged and onBatchRemoved fire once at the end, even when nothing was removed.
     */
    public void removeMatching(List<AppFileEntry> appEntries) {
        for (AppFileEntry entry : appEntries) {
            Iterator<Map.Entry<String, FileEntry>> iterator = entries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, FileEntry> appEntry = iterator.next();
                String itemPath = appEntry.getKey();
                FileEntry fileEntry = appEntry.getValue();
                if(entry.getUniqueName().equals(itemPath)) {
                    iterator.remove();
                } else {
                    if(fileEntry.isObb && fileEntry instanceof LayoutElementParcelable &&
                            TextUtils.equals(entry.getPackageName(), ((LayoutElementParcelable)fileEntry).title)) {
                        iterator.remove();
                    }
                }
            }
        }

        notifyChanged();
        notifyBatchRemoved();
    }

    /**
     * Matches on title alone among LayoutElementParcelable values, not on unique name, so two
     * different paths with the same title count as the same element.
     */
    public boolean containsSameElement(LayoutElementParcelable element) {
        for(Map.Entry<String, FileEntry> entry : entries.entrySet()) {
            FileEntry item = entry.getValue();
            if(item instanceof  LayoutElementParcelable) {
                LayoutElementParcelable nextItem = (LayoutElementParcelable) item;
                if(TextUtils.equals(element.title, nextItem.title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each item causes a full scan of the map by unique name, and the callbacks fire once at the
     * end whether or not anything matched.
     */
    public <T extends FileEntry> void removeEntries(List<T> dataSet) {
        for (FileEntry entry : dataSet) {
            Iterator<Map.Entry<String, FileEntry>> iterator = entries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, FileEntry> appEntry = iterator.next();
                String itemPath = appEntry.getKey();
                if(entry.getUniqueName().equals(itemPath)) {
                    iterator.remove();
                }
            }
        }
        notifyChanged();
        notifyBatchRemoved();
    }

    public <T extends FileEntry> void putEntries(List<T> chunks) {
        for(FileEntry chunk : chunks) {
            if(chunk.fileId == 0) {
                // Adding hashCode keeps ids apart when several chunks are stamped in the same
                // millisecond with the same index, unless their hash codes also match.
                chunk.fileId = System.currentTimeMillis() + chunk.getIndex() + chunk.hashCode();
            }
            chunk.groupId = System.currentTimeMillis();
            entries.put(chunk.getUniqueName(), chunk);
        }
        notifyChanged();
        // Only the batch callbacks fire here; observers that need onItemAdded for each entry get
        // it through notifyEntriesAdded.
        notifyBatchAdded();
    }

    /**
     * Sends per-item callbacks only and leaves the map unchanged.
     */
    public void notifyEntriesRemoved(List<? extends FileEntry> files) {
        for(FileEntry entry : files) {
            notifyItemRemoved(entry);
        }
    }

    public void notifyEntriesAdded(List<? extends FileEntry> files) {
        for(FileEntry entry : files) {
            notifyItemAdded(entry);
        }
    }

    /**
     * Bounds the loop in appendSession and indexes array_file_type, whose entry 4 is also used as
     * the document title in insertMappedEntries.
     */
    private static final int OPENABLE_TYPES = 5; //number of file type groups

    /**
     * Group files by type: get existing groups and add to, if absent, put inside
     */
    public LongSparseArray<List<? extends FileEntry>> groupByType() {
        entriesByType.clear();
        for (FileEntry entry : entries.values()) {
            long index = entry.getFileType().ordinal();
            if (entriesByType.containsKey(index)) {
                List<FileEntry> list = (List<FileEntry>) entriesByType.get(index);
                list.add(entry);
            } else {
                List<FileEntry> list = new ArrayList<>();
                list.add(entry);
                entriesByType.put(index, list);
            }
        }

        sortGroups();

        LongSparseArray<List<? extends FileEntry>> result = new LongSparseArray<>();
        result.putAll(entriesByType);

        return result;
    }

    private void sortGroups() {
        for (int i = 0; i < entriesByType.size(); i++) {
            long key = entriesByType.keyAt(i);
            List<FileEntry> rows = (List<FileEntry>) entriesByType.get(key);
            // A missing list is skipped rather than sorted.
            if (rows == null) continue;
            Collections.sort(rows, new FileComparator());
        }
    }

    /**
     * Group files by type: get existing groups and add to, if absent, put inside
     * Similar to groupByType method but without sorting
     */
    public LongSparseArray<List<? extends FileEntry>> getEntriesByType() {
        // Builds a new array on each call and does not touch entriesByType; lists keep the map's
        // iteration order, which HashMap does not fix.
        LongSparseArray<List<? extends FileEntry>> entries = new LongSparseArray<>();
        for (FileEntry entry : this.entries.values()) {
            long index = entry.getFileType().ordinal();
            if (entries.containsKey(index)) {
                List<FileEntry> list = (List<FileEntry>) entries.get(index);
                list.add(entry);
            } else {
                List<FileEntry> list = new ArrayList<>();
                list.add(entry);
                entries.put(index, list);
            }
        }
        return entries;
    }

    /**
     * Every notify method calls observers directly on the caller's thread, in the order they were
     * registered.
     */
    private void notifyChanged() {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onChanged();
            }
        }
    }

    private void notifyBatchAdded() {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onBatchAdded();
            }
        }
    }

    private void notifyBatchRemoved() {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onBatchRemoved();
            }
        }
    }

    /**
     * Only sends onRefresh; the map is not changed.
     */
    public void notifyRefresh() {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onRefresh();
            }
        }
    }

    public void notifyItemRemoved(final FileEntry entry) {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onItemRemoved(entry);
            }
        }
    }

    public void notifyItemAdded(final FileEntry entry) {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onItemAdded(entry);
            }
        }
    }

    /**
     * Only sends onCleared; the map is not changed.
     */
    public void notifyCleared() {
        if (observers.size() > 0) {
            for (EntryObserver observer : observers) {
                observer.onCleared();
            }
        }
    }

    /**
     * Entries are reported one by one through drainMap, first from the cache's own map and then
     * from each session's map.
     */
    public void releaseAll() {
        if (!this.entries.isEmpty()) {
            drainMap(this.entries);
        }

        for (EntryGroup nextItem : sessions) {
            Map<String, FileEntry> mappedData = nextItem.getEntryMap();
            if (mappedData == null) return;
            drainMap(mappedData);
        }
        sessions.clear();
        notifyChanged();
    }

    public void clearSessions() {
        this.sessions.clear();
    }

    private void drainMap(Map<String, FileEntry> chunkData) {
        Iterator<Map.Entry<String, FileEntry>> iterator = chunkData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileEntry> enumValue = iterator.next();
            FileEntry chunkInfo = enumValue.getValue();
            // The entry is taken out before observers hear of it, so an observer that queries the
            // map sees it already gone.
            iterator.remove();
            // Each drained entry is reported through notifyItemRemoved, which is the same callback
            // removeEntry uses.
            notifyItemRemoved(chunkInfo);
        }
    }

    /**
     * Listeners are separate from observers and receive only the ShareResult progress passed to
     * notifyListeners.
     */
    public void addListener(EntryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EntryListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(ShareResult result) {
        if (listeners.size() > 0) {
            for (EntryListener listener : listeners) {
                listener.onProgress(result);
            }
        }
    }

    /**
     * removeEntry, removeMissingFiles, drainMap and notifyEntriesRemoved send onItemRemoved.
     * putEntry and notifyEntriesAdded send onItemAdded. putEntries sends onBatchAdded, and
     * removeEntries and removeMatching send onBatchRemoved.
     */
    public interface EntryObserver {

        void onItemRemoved(FileEntry entry);

        void onItemAdded(FileEntry entry);

        //entries collection changed
        void onChanged();

        void onRefresh();

        void onCleared();

        //multiple entries added
        void onBatchAdded();

        //multiple entries removed
        void onBatchRemoved();
    }

    public interface EntryListener {
        void onProgress(ShareResult result);
    }

    /**
     * Shallow copy: later puts and removes don't show in it, but the FileEntry objects are shared
     * with the cache.
     */
    public Map<String, FileEntry> copyEntries() {
        Map<String, FileEntry> entries = new HashMap<>();
        entries.putAll(this.entries);
        return entries;
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * The argument is looked up as a unique-name key; a null or empty argument gives false.
     */
    public boolean containsPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return entries.containsKey(path);
    }

    /**
     * An empty list gives true; the first entry whose unique name is absent ends the check with
     * false.
     */
    public boolean containsAll(List<? extends FileEntry> entries) {
        for (FileEntry entry : entries) {
            if (!containsPath(entry.getUniqueName())) return false;
        }
        return true;
    }

    public void addObserver(EntryObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(EntryObserver observer) {
        observers.remove(observer);
    }
}
