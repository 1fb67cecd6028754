/*
 * Builds DOCUMENT-typed entries in two shapes: a folder that holds a child list, or a single file
 * with a numeric type code. The folder constructor marks the entry as a directory, keeps the given
 * list and media folder type, and fixes the type code at 5. The file constructor records index,
 * size, time and the supplied code, copies the name into title and hashes a thumbnail name.
 * toJsonObject adds empty-folder, duration and OBB fields to the shared set.
 */
package com.cyvotor.easyshare.ui.entry;

import android.text.TextUtils;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.framework.utils.CodecUtils;

import java.util.List;

import lib.json.model.JsonMap;

/**
 * Document item, either a folder holding child entries or a single document with its ElementFactory type code.
 */
public class DocumentEntry extends FileEntry {
    /**
     * 5 for entries from the folder constructor; otherwise the value the caller passes.
     */
    public int typeCode;

    public DocumentEntry(String parentPath, String path, TransferDefs.FileType fileType, String displayName,
                         int mediaFolderType, List<? extends FileEntry> entryList) {
        // The list is stored by reference, so later changes by its owner show through children.
        children = entryList;
        this.parentPath = parentPath;
        // A null or empty parent path leaves thumbnailName null.
        if (!TextUtils.isEmpty(parentPath)) {
            thumbnailName = CodecUtils.md5(path + this.displayName + fileType);
        }
        this.path = path;
        this.fileType = fileType;
        this.displayName = displayName;
        isDirectory = true;
        // Whatever fileType argument was passed, the entry ends up typed DOCUMENT.
        this.fileType = TransferDefs.FileType.DOCUMENT;
        typeCode = 5;
        this.mediaFolderType = mediaFolderType;
    }

    public DocumentEntry(int index, String path, String displayName, long size, int typeCode, long mTime) {
        this.index = index;
        this.path = path;
        this.displayName = displayName;
        // Title mirrors the display name for single documents.
        title = displayName;
        this.size = size;
        modifiedTime = mTime;
        this.typeCode = typeCode;
        fileType = TransferDefs.FileType.DOCUMENT;
        thumbnailName = CodecUtils.md5(path + displayName + fileType);
    }

    public DocumentEntry() {

    }

    @Override
    public JsonMap toJsonObject() {
        JsonMap jsonObject = new JsonMap();
        jsonObject.put("fileId", fileId);
        jsonObject.put("groupFileId", groupFileId);
        jsonObject.put("isGroupMember", isGroupMember);
        jsonObject.put("isDirectory", isDirectory);
        jsonObject.put("type", fileType.ordinal());
        jsonObject.put("displayName", displayName != null ? displayName : "");
        jsonObject.put("size", size);
        jsonObject.put("count", count);
        jsonObject.put("isEmptyDir", isEmptyDir);
        jsonObject.put("duration", duration);
        jsonObject.put("isObb", isObb);
        return jsonObject;
    }
}
