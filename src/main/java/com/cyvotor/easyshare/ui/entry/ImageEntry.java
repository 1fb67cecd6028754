/*
 * Holds one image's metadata (description, location, EXIF text and date taken) on top of the base
 * FileEntry fields, typed IMAGE. The full constructor sets an empty parent path and hashes path,
 * display name and type into the thumbnail name. Serialization uses the base JSON form unchanged.
 */
package com.cyvotor.easyshare.ui.entry;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.framework.utils.CodecUtils;

public class ImageEntry extends FileEntry {
    private String description;
    private String location;
    private String exif;
    private long dateTaken;

    public ImageEntry() {

    }

    public ImageEntry(int index, String description, String displayName, String location, String path, String exif,
                      String title, long size, long mTime, long dateTaken) {
        this.index = index;
        this.description = description;
        this.displayName = displayName;
        this.location = location;
        this.path = path;
        this.parentPath = "";
        this.exif = exif;
        this.title = title;
        this.size = size;
        this.modifiedTime = mTime;
        this.dateTaken = dateTaken;
        fileType = TransferDefs.FileType.IMAGE;
        thumbnailName = CodecUtils.md5(this.path + displayName + fileType);
    }


    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
