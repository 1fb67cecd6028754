/*
 * Holds one audio track's metadata for listing and transfer, typed AUDIO. The full constructor
 * fills the base FileEntry fields plus artist, album, track number and genre. It hashes path,
 * display name and type into the thumbnail name. toJsonObject sends the shared fields plus
 * thumbnail name and duration.
 */
package com.cyvotor.easyshare.ui.entry;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.framework.utils.CodecUtils;

import lib.json.model.JsonMap;

public class AudioEntry extends FileEntry {
    private String artist;
    private String album;
    private long trackNumber;
    private String genre;

    public AudioEntry(int index, String artist, String album, long trackNumber, String displayName, String genre,
                      long duration, long size, String path, String title, long mTime) {
        this.index = index;
        this.artist = artist;
        this.album = album;
        this.trackNumber = trackNumber;
        this.displayName = displayName;
        this.genre = genre;
        this.duration = duration;
        this.size = size;
        this.path = path;
        this.title = title;
        fileType = TransferDefs.FileType.AUDIO;
        this.modifiedTime = mTime;
        thumbnailName = CodecUtils.md5(this.path + displayName + fileType);
    }

    public AudioEntry() {

    }

    /**
     * Returns the raw field, skipping the base fallback to the on-disk file name, so the result
     * may be null or empty.
     */
    @Override
    public String getDisplayName() {
        return displayName;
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
