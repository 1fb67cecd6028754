/*
 * Builds a file-list element from a path and lets it be written to and rebuilt from a Parcel. The
 * main constructor asks ElementFactory for the type code and the drawable, picks the icon form,
 * and sets the fields it inherits from DocumentEntry. It then computes thumbnailName with
 * CodecUtils.md5 and sets fileType from the type code. The Parcel constructor restores fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.cyvotor.easyshare.ui.adapter.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.framework.utils.CodecUtils;

/**
 * A file-list element that can be passed through a Parcel. typeCode holds the type code from
 * ElementFactory.typeOf.
 */
public class LayoutElementParcelable extends DocumentEntry implements Parcelable {
    public IconDataParcelable iconData = null;
    public final String title;
    public boolean selectable;
    public String description;
    public final boolean hidden;
    public String mimeType;
    public long modifiedTime;
    public String parentPath;
    /**
     * Only the Parcel constructor sets fileSize; the main constructor stores its size argument in
     * the inherited size field.
     */
    public long fileSize;
    public static final Parcelable.Creator<LayoutElementParcelable> CREATOR = new Parcelable.Creator<LayoutElementParcelable>() {
        @Override
        public LayoutElementParcelable createFromParcel(Parcel in) {
            return new LayoutElementParcelable(in);
        }

        @Override
        public LayoutElementParcelable[] newArray(int size) {
            return new LayoutElementParcelable[size];
        }
    };

    public LayoutElementParcelable(Context c, boolean selectable, final String title,
                                   final String realPath, final String doc_parentPath, final String mimeType,
                                   final String md5, final long size, boolean hidden, String display, final boolean isDirectory, boolean thumb) {
        // typeCode must be set first, because both the icon choice and initMediaType read it.
        typeCode = ElementFactory.typeOf(realPath, isDirectory);
        // iconFor runs typeOf again on the same path. The drawable id kept in type becomes either
        // the value or the position of the icon.
        int type = ElementFactory.iconFor(realPath, isDirectory);
        // With thumb, images and videos get a type-1 icon that names the file and carries the
        // drawable id in position. APKs set the inherited icon from ApkInstaller, which leaves
        // this class's iconData null.
        if (thumb) {
            // 9 = image, 10 = video, 6 = apk
            if (typeCode == 9 || typeCode == 10) {
                // For example, a file with typeCode 9 keeps realPath as the icon name and the
                // image drawable id as its position.
                iconData = new IconDataParcelable(1, realPath, type);
            } else if (typeCode == 6) {
                ApkInstaller installer = ApkInstaller.getInstance();
                super.icon = installer.getApkIcon(realPath);
            } else {
                iconData = new IconDataParcelable(0, type);
            }
        } else {
            iconData = new IconDataParcelable(0, type);
        }
        this.title = title;
        this.displayName = title;
        this.path = realPath;
        this.size = size;
        this.hidden = hidden;
        // File.lastModified returns 0 when the file does not exist or can't be read, so such
        // elements get modifiedTime 0.
        this.modifiedTime = new File(realPath).lastModified();
        this.isDirectory = isDirectory;
        this.selectable = selectable;
        thumbnailName = CodecUtils.md5(this.path + this.displayName + this.fileType);
        // Sets fileType from typeCode.
        initMediaType();
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; adding or moving a field
     * requires the same change in both places.
     */
    public LayoutElementParcelable(Parcel in) {
        this.typeCode = in.readInt();
        // readParcelable needs IconDataParcelable's class loader to find its CREATOR; a null
        // iconData written out comes back as null.
        this.iconData = in.readParcelable(IconDataParcelable.class.getClassLoader());
        this.title = in.readString();
        this.path = in.readString();
        this.description = in.readString();
        this.parentPath = in.readString();
        this.isDirectory = in.readInt() != 0;
        this.fileSize = in.readLong();
        this.hidden = (in.readInt() == 0 ? false : true);
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.modifiedTime = in.readLong();
        this.selectable = in.readInt() == 0 ? false : true;
        // A null thumbnailName comes back as an empty string, because writeToParcel writes "" in
        // its place.
        this.thumbnailName = in.readString();
    }

    /**
     * Same as the main constructor with selectable set to false.
     */
    public LayoutElementParcelable(Context c, final String title,
                                   final String realPath, final String doc_parentPath, final String mimeType,
                                   final String md5, final long size, boolean hidden, String display, final boolean isDirectory, boolean thumb) {
        this(c, false, title, realPath, doc_parentPath, mimeType, md5, size, hidden, display, isDirectory, thumb);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private void initMediaType() {
        // Every code other than 7, 9 and 10 becomes DOCUMENT, including 5 for directories, 4 for
        // e-books and -1 for unknown types.
        switch (typeCode) {
            case 7:
                this.fileType = TransferDefs.FileType.AUDIO;
                break;
            case 9:
                this.fileType = TransferDefs.FileType.IMAGE;
                break;
            case 10:
                this.fileType = TransferDefs.FileType.VIDEO;
                break;
            default:
                this.fileType = TransferDefs.FileType.DOCUMENT;
                break;
        }
    }

    @Override
    public String toString() {
        return title + "\n" + this.path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor exactly.
        dest.writeInt(this.typeCode);
        dest.writeParcelable(this.iconData, 0);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeString(this.description);
        dest.writeString(this.parentPath);
        dest.writeInt(this.isDirectory ? 1 : 0);
        dest.writeLong(this.fileSize);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeLong(this.modifiedTime);
        dest.writeInt(selectable ? 1 : 0);
        dest.writeString(this.thumbnailName == null ? "" : this.thumbnailName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
