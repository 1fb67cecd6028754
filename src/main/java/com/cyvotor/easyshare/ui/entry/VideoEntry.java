/*
 * Holds one video's metadata (artist, album, codec and resolution) on top of FileEntry, typed
 * VIDEO. The full constructor hashes path, display name and type into the thumbnail name. Its JSON
 * form adds thumbnail name and duration to the shared fields, the same set AudioEntry sends.
 */
package com.cyvotor.easyshare.ui.entry;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.framework.utils.CodecUtils;

import lib.json.model.JsonMap;

public class VideoEntry extends FileEntry {
    private String artist;
    private String album;
    private String resolution;
    private String codec;

    public VideoEntry(int index, String artist, String album, String codec, String displayName, String resolution,
                      String path, String parentPath, String title, long size, long duration, long mTime) {
        this.index = index;
        this.artist = artist;
        this.album = album;
        this.codec = codec;
        this.displayName = displayName;
        this.resolution = resolution;
        this.parentPath = parentPath;
        this.path = path;
        this.title = title;
        this.size = size;
        this.duration = duration;
        fileType = TransferDefs.FileType.VIDEO;
        this.modifiedTime = mTime;
        thumbnailName = CodecUtils.md5(this.path + displayName + fileType);
    }

    public VideoEntry() {

    }

    @Override
    public String getParentPath() {
        return parentPath;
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
        jsonObject.put("thumbnailName", thumbnailName);
        jsonObject.put("duration", duration);
        return jsonObject;
    }
}
