/*
 * Carries one file entry (path, display name, permission letters, modification time, size and
 * directory flag) and lets it pass between Android components as a Parcelable. FileUtils.listFiles
 * fills it from java.io.File and sets the name afterwards with setName. Equality and hashing use
 * the path alone, so two entries for one path count as the same item in sets and maps whatever
 * their other fields hold.
 */
package com.cyvotor.easyshare.ui.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 文件信息类
 */
public class FileParcelable implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * order writeToParcel writes them.
     */
    public static final Creator<FileParcelable> CREATOR = new Creator<FileParcelable>() {
        @Override
        public FileParcelable createFromParcel(Parcel in) {
            return new FileParcelable(in);
        }

        @Override
        public FileParcelable[] newArray(int size) {
            return new FileParcelable[size];
        }
    };

    private long date;
    private long size;
    private String permission;
    private boolean directory;
    private String path;
    private String name;
    /**
     * No shown constructor or setter changes owner, and it never goes into a parcel, so getOwner
     * returns an empty string.
     */
    private String owner = "";

    /**
     * Reads path, permission, name, date, size and a flag byte, matching writeToParcel; any byte
     * other than 0 means directory.
     */
    protected FileParcelable(Parcel in) {
        path = in.readString();
        permission = in.readString();
        name = in.readString();
        date = in.readLong();
        size = in.readLong();
        directory = in.readByte() != 0;
    }

    /**
     * Leaves name and permission null and date and size 0; the path alone is enough for equals and
     * hashCode.
     */
    public FileParcelable(String path) {
        this.path = path;
    }

    /**
     * The name is not taken here; callers set it afterwards with setName.
     */
    public FileParcelable(String path, String permission, long date, long size, boolean directory) {
        this.date = date;
        this.size = size;
        this.directory = directory;
        this.path = path;
        this.permission = permission;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return this.owner;
    }

    public long getDate() {
        return this.date;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public String getPath() {
        return this.path;
    }

    public String getPermission() {
        return this.permission;
    }

    /**
     * For /sdcard/a.txt this gives /sdcard; a bare name such as a.txt has no parent part and gives
     * null.
     */
    public String getParentPath() {
        File file = new File(path);
        return file.getParent();
    }

    /**
     * For /sdcard/a.txt the parent is /sdcard, so the result is sdcard.
     */
    public String getParentName() {
        File file = new File(path);
        File parent = file.getParentFile();
        return parent.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(this.path);
        out.writeString(this.permission);
        out.writeString(this.name);
        out.writeLong(this.date);
        out.writeLong(this.size);
        out.writeByte((byte) (this.directory ? 1 : 0));
    }

    @Override
    public String toString() {
        return new StringBuilder().append("FileParcelable, path=[").append(this.path).append("], name=[").append(this.name).append("], size=[").append(this.size).append("], date=[").append(this.date).append("], permission=[").append(this.permission).append("]").toString();
    }

    @Override
    public boolean equals(Object paramObject) {
        if ((paramObject == null) || (!(paramObject instanceof FileParcelable))) {
            return false;
        }
        FileParcelable dominfo = (FileParcelable) paramObject;
        // Only paths are compared, so this path must be non-null.
        return this.path.equals(dominfo.path);
    }

    /**
     * Hashes the path alone, as equals compares the path alone.
     */
    @Override
    public int hashCode() {
        return this.path.hashCode();
    }
}
