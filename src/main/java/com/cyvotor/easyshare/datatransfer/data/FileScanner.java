package com.cyvotor.easyshare.datatransfer.data;

import android.support.v4.util.LongSparseArray;

import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.pref.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One batch of selected entries, keyed by file type ordinal. scan expands folders and split apps
 * into the files that travel, registers every selected entry with SendManager so progress can be
 * matched back to it, and builds the manifest the receiver reads before any file arrives.
 */
public class FileScanner {
    private long totalSize = 0;
    private int totalCount = 0;
    private List<TransferDefs.FileType> types = new ArrayList<>();
    private LongSparseArray<List<FileEntry>> categorizedEntries = new LongSparseArray<>();
    private String resultJson = null;

    /**
     * Keys are FileType ordinals. A null or empty list adds no category to the manifest. Totals,
     * types and entries build up over calls until reset. If a JSONException stops the build,
     * resultJson is null, but everything counted or registered before it stays.
     */
    public void scan(LongSparseArray<List<? extends FileEntry>> entries) {
        JSONArray data = new JSONArray();
        try {
            for (int i = 0; i < entries.size(); i++) {
                List<? extends FileEntry> selected = entries.valueAt(i);
                if (selected == null || selected.isEmpty()) {
                    continue;
                }
                // The long key is cast to int before the ordinal lookup, so a key must fit in an
                // int.
                TransferDefs.FileType type = TransferDefs.FileType.fromOrdinal((int) entries.keyAt(i));
                List<FileEntry> files = new ArrayList<>();
                JSONArray info = new JSONArray();
                for (FileEntry entry : selected) {
                    addEntry(entry, files);
                    // folders get their count and size in addEntry, so the manifest is taken after
                    info.put(new JSONObject(entry.toJsonObject()));
                    // The selected entry is registered, not its expanded members; members reach it
                    // through groupFileId.
                    SendManager.getInstance().getEntryMap().put(entry.fileId, entry);
                }
                JSONObject category = new JSONObject();
                category.put("category", type.toString());
                // Counts selected entries, so a folder of 40 files counts as one here.
                category.put("count", selected.size());
                category.put("info", info);
                data.put(category);
                // Each type is kept once, in the order its category first appears.
                if (!types.contains(type)) {
                    types.add(type);
                }
                categorizedEntries.put(entries.keyAt(i), files);
            }

            JSONObject manifest = new JSONObject();
            manifest.put("totalSize", totalSize);
            manifest.put("username", SharedPrefs.getObject("user_info").getPath());
            manifest.put("data", data);
            resultJson = manifest.toString();
        } catch (JSONException e) {
            TransferLogger.error("FileScanner", "manifest not built: " + e.getMessage());
            resultJson = null;
        }
    }

    /**
     * A split app sends its base apk and every split, a folder every file under it; each member
     * points at its entry through groupFileId. Anything else is sent as it is.
     */
    private void addEntry(FileEntry entry, List<FileEntry> files) {
        // The base apk and each split go into files, but the app adds only one to totalCount;
        // their sizes reach totalSize in appMember.
        if (entry instanceof AppFileEntry && ((AppFileEntry) entry).multiple) {
            AppFileEntry app = (AppFileEntry) entry;
            files.add(appMember(app, app.getPath()));
            for (String apkPath : app.getApkPaths()) {
                files.add(appMember(app, apkPath));
            }
            totalCount++;
        } else if (entry.isDirectory) {
            List<FileEntry> members = new ArrayList<>();
            // Preset children become the members; without them the folder is read from disk, all
            // levels deep.
            if (entry.children != null) {
                for (FileEntry child : entry.children) {
                    FileEntry member = child.copy();
                    member.isGroupMember = true;
                    member.groupFileId = entry.fileId;
                    members.add(member);
                }
            } else {
                collectFiles(entry, new File(entry.getPath()), members);
            }
            // Sizes come from disk, so files of 10, 20 and 0 bytes give size 30 and count 3; an
            // empty folder gets 0, 0 and isEmptyDir.
            long size = 0;
            for (FileEntry member : members) {
                size += new File(member.getPath()).length();
            }
            totalSize += size;
            entry.count = members.size();
            entry.size = size;
            entry.isEmptyDir = members.isEmpty();
            files.addAll(members);
            // Only the folder's files count, not the folder itself.
            totalCount += members.size();
        } else {
            files.add(entry);
            // File.length() is 0 for a missing file, so such an entry still goes in the list and
            // adds nothing to totalSize.
            totalSize += new File(entry.getPath()).length();
            totalCount++;
        }
    }

    private AppFileEntry appMember(AppFileEntry app, String apkPath) {
        AppFileEntry member = new AppFileEntry();
        member.setPackageName(app.getPackageName());
        member.multiple = true;
        member.setPath(apkPath);
        member.setDisplayName(app.getDisplayName());
        member.setFileType(TransferDefs.FileType.APK);
        member.isGroupMember = true;
        member.groupFileId = app.fileId;
        // Size is read from disk at scan time, 0 if the apk is gone.
        member.size = new File(apkPath).length();
        totalSize += member.size;
        return member;
    }

    /**
     * Files keep their folder as label, so the receiver rebuilds the tree below the folder.
     */
    private void collectFiles(FileEntry folder, File dir, List<FileEntry> members) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable path or one that is not a directory; that folder
        // adds no members.
        if (children == null) {
            return;
        }
        for (File file : children) {
            // Subfolders are flattened into the list; an empty subfolder leaves no trace.
            if (file.isDirectory()) {
                collectFiles(folder, file, members);
                continue;
            }
            FileEntry member = new DocumentEntry();
            member.setFileType(folder.getFileType());
            member.setPath(file.getAbsolutePath());
            member.setDisplayName(file.getName());
            member.size = file.length();
            // Every file, however deep, gets the top folder's path, not its own parent's.
            member.label = folder.getPath();
            member.isObb = folder.isObb;
            member.isGroupMember = true;
            member.groupFileId = folder.fileId;
            members.add(member);
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<TransferDefs.FileType> getTypes() {
        return types;
    }

    public String getResultJson() {
        return resultJson;
    }

    public LongSparseArray<List<FileEntry>> getCategorizedEntries() {
        return categorizedEntries;
    }

    /**
     * Empties the batch once its files are handed over, so its manifest reads as already sent.
     */
    public void reset() {
        // Entries already put in SendManager's entry map stay there.
        totalSize = 0;
        totalCount = 0;
        types.clear();
        categorizedEntries.clear();
        resultJson = null;
    }
}
