/*
 * Base entry for a file or folder that the app lists and sends, holding identity, type, size, path
 * and display fields that subclass constructors fill in. Name lookup falls back to the file on
 * disk when no display name is set, and both compareByName and natural ordering use that name.
 * Uniqueness and grouping keys append the media folder type or group id to the path. toJsonObject
 * gives the base wire form and needs fileType set. copy and clone give a shallow field-by-field
 * duplicate.
 */
package com.cyvotor.easyshare.ui.entry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.util.FileSizeFormatter;

import java.io.File;
import java.util.List;

import lib.json.model.JsonMap;

public class FileEntry implements Cloneable, Comparable {

    /**
     * Public fields are read and written directly by callers; the protected ones further down are
     * set by subclass constructors and reached through accessors.
     */
    public long fileId = 0;
    public long groupFileId = 0;
    public boolean isDirectory = false;
    public boolean isGroupMember = false;
    public boolean isEmptyDir = false;

    public long extraId = 0;
    public int sortOrder = 1;
    public boolean isObb = false;
    public int flags = 0;

    public boolean checked;
    public String uri;
    /**
     * AppFileEntry sets this to the APK path count plus one for bundles; otherwise it stays 0
     * unless a caller sets it.
     */
    public int count;
    public Drawable icon;
    public int mediaFolderType = 0;
    public String label;
    public int state;
    public String extraInfo;
    public long groupId;
    public String title;
    public List<? extends FileEntry> children;
    public long size;
    public long dateAdded;

    protected int index;
    protected String displayName;
    protected long duration = 0;
    protected String path;
    protected String parentPath;
    protected long modifiedTime = 0;
    protected TransferDefs.FileType fileType;
    protected String thumbnailName;

    public int getIndex() {
        return index;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getSize() {
        return size;
    }

    /**
     * Directories append mediaFolderType to the path, so the same directory gives a different name
     * as mediaFolderType changes.
     */
    public String getUniqueName() {
        if (isDirectory) {
            return getPath() + mediaFolderType;
        }
        return getPath();
    }

    /**
     * Path plus group id as text; for example, "/a/b.jpg" with groupId 7 gives "/a/b.jpg7".
     */
    public String getGroupKey() {
        return getPath() + groupId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        // A null or empty name falls back to the path's last segment, but only if the file exists;
        // a missing file gives "". A null path here throws from the File constructor.
        if (TextUtils.isEmpty(displayName)) {
            File file = new File(path);
            if (file.exists()) {
                return file.getName();
            }
            return "";
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeText(Context context) {
        return FileSizeFormatter.format(size);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * fileType.ordinal() throws if fileType was never set; a null displayName is sent as "".
     */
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
        jsonObject.put("isObb", isObb);
        return jsonObject;
    }

    public long getDuration() {
        return duration;
    }

    public TransferDefs.FileType getFileType() {
        return fileType;
    }

    public void setFileType(TransferDefs.FileType fileType) {
        this.fileType = fileType;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Null becomes "", so callers can concatenate without a null check; VideoEntry overrides this
     * and returns the raw value.
     */
    public String getParentPath() {
        return parentPath == null ? "" : parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public void setObb(boolean obb) {
        isObb = obb;
    }

    public FileEntry copy(){
        FileEntry entry = null;
        try {
            // Object.clone copies fields shallowly, so children, icon and other references are
            // shared with the copy; because the class implements Cloneable the catch is not
            // reached in practice, and it would leave null.
            entry = (FileEntry)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public Object clone() {
        // Delegates to copy so both ways of cloning give the same shallow duplicate.
        return copy();
    }

    public int compareByName(FileEntry entry) {
        // String.compareTo is case-sensitive and orders by UTF-16 code units; for example, "Zeta"
        // sorts before "alpha".
        String name = this.getDisplayName();
        String name2 = entry.getDisplayName();
        return name.compareTo(name2);
    }

    @Override
    public int compareTo(Object o) {
        // The unchecked cast means a non-FileEntry argument throws ClassCastException.
        return compareByName((FileEntry) o);
    }
}
