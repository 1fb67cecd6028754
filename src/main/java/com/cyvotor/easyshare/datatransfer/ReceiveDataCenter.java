/*
 * Tracks the receiving side of a file share as a lazily created singleton. An incoming manifest,
 * either a "transfer.cfg" file passed to onFileDone or a string passed to process, is parsed into
 * FileEntry objects keyed by fileId, each with a save path confined to a per-type storage
 * directory. After the manifest the class checks free storage and answers the sender with a
 * packet. Later per-file start, progress and done events look entries up through findEntry, update
 * the shared ShareResult counters and fan out to the TransferListener vector. A history row is
 * written on a background thread for each finished entry, and reset clears the state before the
 * next session.
 */
package com.cyvotor.easyshare.datatransfer;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.datatransfer.listener.TransferListener;
import com.cyvotor.easyshare.datatransfer.data.Packet;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.ui.adapter.FileComparator;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.ContactEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.entry.EntryGroup;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.util.StorageUtils;
import com.cyvotor.easyshare.util.StoragePaths;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.wifi.wifiap.TransferSpeedMeter;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApCallback;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApSendCallback;
import com.cyvotor.framework.utils.DirectoryUtils;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveDataCenter {

    /**
     * Every parsed entry keyed by fileId; findEntry looks entries up here, so an entry missing
     * from this map gets no completion or progress events.
     */
    private HashMap<Long, FileEntry> entries = new HashMap<>();
    /**
     * Same entries as the map above, but only those not yet handed out by buildEntryGroups, which
     * empties it after each call.
     */
    private ConcurrentHashMap<Long, FileEntry> concurrentEntries = new ConcurrentHashMap<>();
    /**
     * Scratch grouping keyed by FileType ordinal, rebuilt on each buildEntryGroups call.
     */
    private LongSparseArray<List<? extends FileEntry>> groupedEntries = new LongSparseArray<>();

    private String username;
    /**
     * Byte total from the latest prepare message or manifest; it is zeroed at the start of both
     * handlers.
     */
    private long totalSize = 0;
    /**
     * Sum of sizes of fully received, unencrypted files; progress adds the current file's partial
     * bytes to it.
     */
    private long receivedBytes = 0;

    public ShareResult transferStatus;
    /**
     * Source path of the file last reported by onProgressUpdate.
     */
    private String currentName = null;

    private long prepareTime = 0;

    /**
     * Listener vector shared with the caller; while it is null, completions are not recorded on
     * entries or counted in fileCount.
     */
    private Vector<TransferListener> listeners = null;

    /**
     * Set once a manifest has been parsed; until then getTransferInfos and buildEntryGroups return
     * empty results.
     */
    private boolean manifestReady = false;

    private ReceiveDataCenter() {
        init();
    }

    /**
     * Double-checked locking: the instance field is volatile, so a thread that sees it non-null
     * also sees a fully constructed object.
     */
    public static ReceiveDataCenter getInstance() {
        if (instance == null) {
            synchronized (ReceiveDataCenter.class) {
                if (instance == null) {
                    instance = new ReceiveDataCenter();
                }
            }
        }
        return instance;
    }

    public void init() {
        transferStatus = new ShareResult();
        // Only touches the database singleton so it exists before the first history insert.
        HistoryDatabase.getInstance();
    }

    /**
     * Maps a manifest category name to a FileType and adds it to transferStatus.files once; names
     * that match no known type are recorded as UNKNOWN.
     */
    public void addCategory(String category, int count) {
        TransferDefs.FileType fileType = null;
        if (TransferDefs.FileType.APK.toString().equals(category)) {
            fileType = TransferDefs.FileType.APK;
        } else if (TransferDefs.FileType.CONTACT.toString().equals(category)) {
            fileType = TransferDefs.FileType.CONTACT;

        } else if (TransferDefs.FileType.IMAGE.toString().equals(category)) {
            fileType = TransferDefs.FileType.IMAGE;

        } else if (TransferDefs.FileType.VIDEO.toString().equals(category)) {
            fileType = TransferDefs.FileType.VIDEO;

        } else if (TransferDefs.FileType.DOCUMENT.toString().equals(category)) {
            fileType = TransferDefs.FileType.DOCUMENT;

        } else if (TransferDefs.FileType.AUDIO.toString().equals(category)) {
            fileType = TransferDefs.FileType.AUDIO;

        } else if (TransferDefs.FileType.OTHER.toString().equals(category)) {
            fileType = TransferDefs.FileType.OTHER;

        } else {
            fileType = TransferDefs.FileType.UNKNOWN;
        }

        if (fileType == null) {
            return;
        }

        if (!transferStatus.files.contains(fileType)) {
            transferStatus.files.add(fileType);
        }
    }

    /**
     * Handles one finished file. A file whose id ends in "transfer.cfg" is the manifest: its text
     * is read from the path in hash and parsed instead of counted. Encrypted files are ignored
     * entirely.
     */
    public synchronized void onFileDone(FileInfo fileInfo, long time) {

        if (fileInfo.id.endsWith("transfer.cfg")) {
            process(DirectoryUtils.readText(new File(fileInfo.hash)));
            return;
        }
        if (fileInfo.encrypted) {
            return;
        }

        // Example: with 400 of 1000 bytes already received, a 100-byte file brings receivedBytes
        // to 500, and percentOf reports the share of getTotalBytes.
        receivedBytes += fileInfo.size;
        transferStatus.transferredBytes += fileInfo.size;
        long totalBytes = getTotalBytes();

        int percent = StoragePaths.percentOf(receivedBytes, totalBytes);

        if (listeners != null) {
            FileEntry entry = findEntry(fileInfo);
            if (entry != null) {
                // A directory entry completes when its per-file counter state reaches count, for
                // example the third file of a count-3 directory. dateAdded is reused as a running
                // byte sum.
                if (entry.isDirectory) {
                    entry.state++;
                    entry.dateAdded += fileInfo.size;
                    if (entry.state == entry.count) {
                        entry.flags = 1;
                        insertHistory(entry);
                        for (TransferListener listener : listeners) {
                            listener.onFileComplete(entry);
                        }
                        // An app bundle counts as one file, once complete; any other directory
                        // adds one to fileCount for every file received inside it.
                        if (entry instanceof AppFileEntry) {
                            transferStatus.fileCount++;
                        }
                    }
                    if (!(entry instanceof AppFileEntry)) {
                        transferStatus.fileCount++;
                    }
                } else {
                    // For a single file, the received file's actual location in hash replaces the
                    // save path built from the manifest.
                    entry.setPath(fileInfo.hash);
                    entry.flags = 1;
                    insertHistory(entry);
                    for (TransferListener listener : listeners) {
                        listener.onFileComplete(entry);
                    }
                    transferStatus.fileCount++;
                }
                for (TransferListener listener : listeners) {
                    listener.onProgress(percent, receivedBytes, totalBytes, 0);
                }
            }
        }

    }

    /**
     * The insert runs on a worker thread and reads username when it runs, not when it is
     * scheduled.
     */
    private synchronized void insertHistory(final FileEntry entry) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HistoryDatabase.getInstance().insertHistory(entry, username);
            }
        });
    }

    /**
     * A file with a valid size announces that entry's start. Any other size is treated as the
     * start of the whole transfer. The first call also stamps spendTime with the wall-clock start.
     */
    public synchronized void onFileStart(FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        if (StorageUtils.isValidSize(fileInfo.size)) {
            FileEntry entry = findEntry(fileInfo);
            if (listeners != null && entry != null) {
                for (TransferListener listener : listeners) {
                    listener.onFileStart(entry);
                }
            }
        } else {
            if (listeners != null) {
                for (TransferListener listener : listeners) {
                    listener.onTransferStart();
                }
            }
        }

        if (transferStatus.spendTime == 0) {
            transferStatus.spendTime = System.currentTimeMillis();
        }


    }

    /**
     * Reads prepareTime and totalSize from the payload JSON and replies 106 when storage has room,
     * or 105 otherwise, after which listeners get onTransferStart. A payload that is not a String
     * ends in the ClassCastException branch with no reply sent.
     */
    public void handlePrepareMessage(Packet message) {
        totalSize = 0;
        try {
            String data = (String) message.payload;
            if (TextUtils.isEmpty(data)) {
                return;
            }
            JSONObject json = new JSONObject(data);
            prepareTime = json.getLong("prepareTime");
            totalSize = json.getLong("totalSize");

            StorageUtils.StorageInfo info = StorageUtils.getStorageInfo(StorageUtils.getStorageDir());
            // Free space is total minus used; if no storage info is available it is 0, so the
            // no-room reply is chosen. Example: totalSize 1,000,000 needs more than 1,005,120 free
            // bytes.
            long availableSpace = info != null ? info.total - info.used : 0;
            // 5120 bytes are kept free beyond the announced size
            if ((availableSpace > totalSize + 5120L)) {

                WifiApFactory.getInstance().getApCallback(TransferApplication.getInstance()).sendMessage(new Packet(106, null), new ApSendCallback() {
                    @Override
                    public void onComplete() {
                    }
                });


            } else {
                WifiApFactory.getInstance().getApCallback(TransferApplication.getInstance()).sendMessage(new Packet(105, null), new ApSendCallback() {
                    @Override
                    public void onComplete() {
                        if (listeners != null) {
                            for (TransferListener listener : listeners) {
                                listener.onTransferStart();
                            }
                        }
                    }
                });
            }

        } catch (JSONException e) {
            Log.e("Send", "PrepareMessage Received: JSON Exception->", e);
        } catch (ClassCastException e) {
            Log.e("Send", "PrepareMessage Received: ClassCastException->", e);
        }
    }

    /**
     * Closes the history database before giving listeners the final ShareResult.
     */
    public void handleEndMessage(Packet message) {
        HistoryDatabase.getInstance().closeDatabase();
        if (listeners != null) {
            for (TransferListener listener : listeners) {
                listener.onTaskUpdate(transferStatus);
            }
        }
    }

    /**
     * Parses the manifest: totalSize, username and one object per category whose info array yields
     * entries. An empty string returns before any reply is sent. A parse error is only logged, so
     * the space check below still runs with whatever totalSize was read.
     */
    public void process(String data) {
        TransferLogger.debug("=============================processManifest================================");
        StatisticsQueue.getInstance().sendNormal("receive", "receive_start_receive", false);
        totalSize = 0;
        try {

            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject json = new JSONObject(data);

            totalSize = json.getLong("totalSize");
            username = json.getString("username");
            JSONArray arr = json.getJSONArray("data");

            TransferLogger.debug("Received:JSON->" + data);

            JSONObject obj = null;

            int len = arr.length();

            // Only the pending set is cleared; entries from earlier manifests stay findable in
            // entries until reset.
            concurrentEntries.clear();
            for (int i = 0; i < len; i++) {
                obj = (JSONObject) arr.get(i);
                int count = obj.getInt("count");

                addCategory(obj.getString("category"), count);
                parseEntries(obj);
            }
            manifestReady = true;
            // Adds this manifest's total to transferStatus.totalBytes, so totals from several
            // manifests in one session accumulate.
            updateTotalSize(totalSize);
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }

        ApCallback apClient = WifiApFactory.getInstance().getApCallback(TransferApplication.getInstance());

        StorageUtils.StorageInfo info = StorageUtils.getStorageInfo(StorageUtils.getStorageDir());
        long availableSpace = info != null ? info.total - info.used : 0;
        // 5120 bytes are kept free beyond the announced size
        if (availableSpace > totalSize + 5120L) {
            // Packet 102 asks the sender to start sending data; startShare marks that the share
            // was accepted.
            if (!transferStatus.startShare) transferStatus.startShare = true;
            apClient.sendMessage(new Packet(102, "requestSendData"), new ApSendCallback() {
                @Override
                public void onComplete() {
                    if (listeners != null) {
                        for (TransferListener listener : listeners) {
                            listener.onTransferFinish();
                        }
                    }
                }
            });
        } else {
            apClient.sendMessage(new Packet(105, null), new ApSendCallback() {
                @Override
                public void onComplete() {
                    if (listeners != null) {
                        for (TransferListener listener : listeners) {
                            listener.onTransferStart();
                        }
                    }
                }
            });
        }

        TransferLogger.debug("=============================End ProcessManifest================================");
    }

    /**
     * current is the byte count of the file in progress, so percent and bytes combine it with
     * receivedBytes. maxSpeed keeps the highest speed seen.
     */
    public void onProgressUpdate(long current, long total, float speed, String sourceFilePath) {
        long totalBytes = getTotalBytes();

        if (currentName == null || !currentName.equals(sourceFilePath)) {
            currentName = sourceFilePath;
        }

        int percent = StoragePaths.percentOf(receivedBytes + current, totalBytes);
        if (listeners != null) {
            for (TransferListener listener : listeners) {
                listener.onProgress(percent, receivedBytes + current, totalBytes, speed);
            }
        }

        if (speed > transferStatus.maxSpeed) {
            transferStatus.maxSpeed = speed;
        }
    }

    /**
     * Builds the save path for an entry under the storage directory of its type, or returns null
     * when the name would leave that directory, in which case the entry is skipped. APK files get
     * a ".apk" suffix if missing. App bundles flagged multiple go in a folder named after the
     * package.
     */
    private String buildSavePath(FileEntry entry) {
        TransferDefs.FileType type = entry.getFileType();
        String filename = entry.getDisplayName();
        String parentPath = null;
        if (type == TransferDefs.FileType.APK) {
            if (!entry.isDirectory && !filename.endsWith(".apk")) {
                filename += ".apk";
            }
            AppFileEntry appEntry = (AppFileEntry) entry;
            if (appEntry.multiple) {
                parentPath = resolveInside(StoragePaths.getAppsDir(), appEntry.getPackageName());
            } else {
                parentPath = resolveInside(StoragePaths.getAppsDir(), filename);
            }
        } else if (type == TransferDefs.FileType.IMAGE) {
            parentPath = resolveInside(StoragePaths.getPicturesDir(), filename);

        } else if (type == TransferDefs.FileType.VIDEO) {
            parentPath = resolveInside(StoragePaths.getVideosDir(), filename);
        } else if (type == TransferDefs.FileType.AUDIO) {
            parentPath = resolveInside(StoragePaths.getAudiosDir(), filename);
        } else if (type == TransferDefs.FileType.DOCUMENT || type == TransferDefs.FileType.UNKNOWN) {
            // OBB files go to getObbDir rather than a base checked with resolveInside, so any ".."
            // segment rejects them first.
            if (entry.isObb) {
                if (hasParentReference(filename)) {
                    return null;
                }
                parentPath = StoragePaths.getObbDir(filename).getAbsolutePath();
            } else {

                parentPath = resolveInside(StoragePaths.getFilesDir(), filename);
            }
        } else if (type == TransferDefs.FileType.CONTACT) {
            parentPath = resolveInside(StoragePaths.getContactsDir(), filename);
        } else {
            parentPath = resolveInside(StoragePaths.getOthersDir(), filename);
        }

        return parentPath;
    }

    /**
     * Accepts name only if its canonical path lies strictly inside base's canonical path. Example:
     * base /sdcard/X with "../Y" resolves to /sdcard/Y and returns null. A name that resolves to
     * base itself, such as ".", also fails because the separator is required. On success the
     * returned path is built from the unresolved name.
     */
    private static String resolveInside(File base, String name) {
        if (name == null) {
            return null;
        }
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            if (targetPath.startsWith(basePath + File.separator)) {
                return base.getAbsolutePath() + File.separator + name;
            }
        } catch (IOException e) {
            Log.e("Send", "IOException", e);
        }
        return null;
    }

    /**
     * Splits on both slash kinds so "a\..\b" is caught as well as "a/../b"; a null name counts as
     * unsafe.
     */
    private static boolean hasParentReference(String name) {
        if (name == null) {
            return true;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns one category's info array into entries and stores them in both maps under fileId,
     * where a repeated fileId replaces the earlier entry. A JSONException stops the rest of this
     * array, but entries already stored remain.
     */
    private void parseEntries(JSONObject dataObj) {
        try {
            JSONArray infoArr = dataObj.getJSONArray("info");
            int len = infoArr.length();
            JSONObject infoObj = null;
            // Midnight of the current UTC day shifted back by the zone's raw offset, without
            // daylight saving; every entry gets this as its modified time.
            final long today = (System.currentTimeMillis() / 86400000L) * 86400000L - TimeZone.getDefault().getRawOffset();

            for (int j = 0; j < len; j++) {
                FileEntry entry = null;

                infoObj = (JSONObject) infoArr.get(j);
                TransferDefs.FileType type = TransferDefs.FileType.fromOrdinal(infoObj.getInt("type"));

                if (type == TransferDefs.FileType.APK) {
                    entry = new AppFileEntry();
                    ((AppFileEntry) entry).setPackageName(infoObj.getString("packageName"));
                    ((AppFileEntry) entry).multiple = infoObj.getBoolean("isAppBound");

                } else if (type == TransferDefs.FileType.IMAGE) {
                    entry = new ImageEntry();
                } else if (type == TransferDefs.FileType.AUDIO) {
                    entry = new AudioEntry();
                    entry.setDuration(infoObj.getLong("duration"));
                } else if (type == TransferDefs.FileType.VIDEO) {
                    entry = new VideoEntry();
                    entry.setDuration(infoObj.getLong("duration"));
                } else if (type == TransferDefs.FileType.DOCUMENT) {
                    entry = new DocumentEntry();
                    entry.isEmptyDir = infoObj.getBoolean("isEmptyDir");
                    entry.isObb = infoObj.getBoolean("isObb");
                } else if (type == TransferDefs.FileType.CONTACT) {
                    entry = new ContactEntry();
                } else {
                    entry = new FileEntry();
                }
                // Entries without a display name are dropped after construction, before any path
                // work.
                if (TextUtils.isEmpty(infoObj.getString("displayName"))) continue;
                entry.setModifiedTime(today);
                entry.fileId = infoObj.getLong("fileId");
                entry.groupFileId = infoObj.getLong("groupFileId");
                entry.isGroupMember = infoObj.getBoolean("isGroupMember");
                entry.isDirectory = infoObj.getBoolean("isDirectory");
                entry.count = infoObj.getInt("count");
                entry.setFileType(TransferDefs.FileType.fromOrdinal(infoObj.getInt("type")));
                entry.setDisplayName(infoObj.getString("displayName"));
                entry.setSize(infoObj.getLong("size"));
                // groupId is the wall-clock time at parse, so entries may differ by a few
                // milliseconds.
                entry.groupId = System.currentTimeMillis();
                // A thumbnail name that resolves inside the thumbnails directory becomes the
                // parent path; otherwise the parent path is left unset.
                if (!TextUtils.isEmpty(entry.getThumbnailName())) {
                    String thumbnailPath = resolveInside(StoragePaths.getThumbnailsDir(), entry.getThumbnailName());
                    if (thumbnailPath != null) {
                        entry.setParentPath(thumbnailPath);
                    }
                }
                String savePath = buildSavePath(entry);
                if (savePath == null) {
                    TransferLogger.debug("processObjData skipped filename=" + entry.getDisplayName());
                    continue;
                }
                entry.setPath(savePath);
                // Empty directories are created now, since no file transfer will create them.
                if (entry.isEmptyDir) {
                    DirectoryUtils.createDirectory(entry.getPath());
                }
                TransferLogger.debug("processObjData filename=" + entry.getDisplayName());
                entries.put(entry.fileId, entry);
                concurrentEntries.put(entry.fileId, entry);
            }


        } catch (JSONException e) {
            Log.e("Send", "JSONException", e);
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns a single group of all pending entries once a manifest is ready, otherwise an empty
     * list.
     */
    public List<EntryGroup> getTransferInfos() {
        List<EntryGroup> groups = new ArrayList<>();
        if (manifestReady) {
            groups.add(new EntryGroup(buildEntryGroups(), 0, username));
        }
        return groups;
    }

    /**
     * Groups the pending entries by FileType ordinal, sorts each group with FileComparator and
     * returns a copy of the grouping. Clearing concurrentEntries at the end means a second call
     * returns only entries parsed since the previous one.
     */
    public synchronized LongSparseArray<List<? extends FileEntry>> buildEntryGroups() {

        groupedEntries.clear();

        LongSparseArray<List<? extends FileEntry>> result = new LongSparseArray<>();

        if (!manifestReady || entries.isEmpty()) {
            return result;
        }
        List<FileEntry> mapValues = new ArrayList<>();

        mapValues.addAll(concurrentEntries.values());


        for (FileEntry entry : mapValues) {
            int category = entry.getFileType().ordinal();
            // Every entry's sortOrder is reset to 0 before sorting.
            entry.sortOrder = 0;

            if (groupedEntries.containsKey(category)) {
                List<FileEntry> group = (List<FileEntry>) groupedEntries.get(category);
                group.add(entry);
                continue;
            }
            List<FileEntry> group = new ArrayList<>();
            group.add(entry);
            groupedEntries.put(category, group);
        }
        sortGroups();
        result.putAll(groupedEntries);
        concurrentEntries.clear();
        return result;
    }

    private void sortGroups() {
        int len = groupedEntries.size();
        for (int i = 0; i < len; i++) {
            long key = groupedEntries.keyAt(i);

            List<FileEntry> fileEntries = (List<FileEntry>) groupedEntries.get(key);
            if (fileEntries != null) {
                Collections.sort(fileEntries, new FileComparator());
            }
        }
    }

    /**
     * Adds the totalSize field, not the parameter, to transferStatus; the parameter goes only to
     * the speed meter. process passes that same field, so both receive the same value.
     */
    public void updateTotalSize(long fileSize) {
        transferStatus.totalBytes += totalSize;
        TransferSpeedMeter.getInstance().setTotal(fileSize);
    }

    /**
     * Returns 1 instead of 0 or a negative total, so percentage math never divides by zero.
     */
    public long getTotalBytes() {
        if (transferStatus.totalBytes <= 0) {
            return 1L;
        } else {
            return transferStatus.totalBytes;
        }
    }

    /**
     * Clears per-session state; username, listeners, currentName and groupedEntries are left as
     * they are.
     */
    public void reset() {
        entries.clear();
        concurrentEntries.clear();
        manifestReady = false;
        transferStatus.reset();
        totalSize = 0;
        TransferSpeedMeter.getInstance().reset();
        receivedBytes = 0;
        prepareTime = 0;
    }

    public void setListeners(Vector<TransferListener> listeners) {
        this.listeners = listeners;
    }

    public HashMap<Long, FileEntry> getEntries() {
        return entries;
    }

    /**
     * Looks entries up by offset when it is positive, falling back to createdAt, as the fileId
     * from the manifest; a miss logs a warning and returns null.
     */
    public FileEntry findEntry(FileInfo fileInfo) {
        long key = fileInfo.offset > 0 ? fileInfo.offset : fileInfo.createdAt;
        FileEntry entry = entries.get(key);
        if (entry == null) {
            Logger.warn("ReceiveDataCenter", "info is null");
        }
        return entry;
    }

    private static volatile ReceiveDataCenter instance;
}
