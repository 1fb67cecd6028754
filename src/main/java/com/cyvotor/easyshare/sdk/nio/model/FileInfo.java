/*
 * Serializable description of one file in a transfer: its name, path, size, hash, flags and
 * progress fields such as offset. Two instances are equal when createdAt, type and id all match.
 * hashCode uses the same three fields, so equal instances hash alike and can serve as map or set
 * keys.
 */
package com.cyvotor.easyshare.sdk.nio.model;

import java.io.Serializable;
import java.util.Objects;

public class FileInfo implements Serializable {
    private static final long serialVersionUID = -1148160319420156995L;
    public String name;
    public int type;
    public int state;
    public String path;
    public String id;
    public String owner;
    public String hash;
    public long size;
    public String mimeType;
    public String extra;
    public int chunkSize = 16;
    public int retryCount = 0;
    public String thumbnail;
    public boolean paused = false;
    public boolean isDirectory;
    /**
     * Current time plus this object's identity hash, so two objects built in the same millisecond
     * usually get different values.
     */
    public long createdAt = System.currentTimeMillis() + System.identityHashCode(this);
    public long offset = 0L;
    public boolean resumable = true;
    public boolean compressed = false;
    public boolean encrypted = false;

    /**
     * Copies every field except chunkSize and retryCount, which reset to 16 and 0. Because
     * createdAt, type and id are kept, the copy equals its source.
     */
    public FileInfo copy() {
        FileInfo file = new FileInfo();
        file.createdAt = this.createdAt;
        file.offset = this.offset;
        file.size = this.size;
        file.name = this.name;
        file.chunkSize = 16;
        file.type = this.type;
        file.state = this.state;
        file.hash = this.hash;
        file.resumable = this.resumable;
        file.compressed = this.compressed;
        file.encrypted = this.encrypted;
        file.owner = this.owner;
        file.extra = this.extra;
        file.id = this.id;
        file.path = this.path;
        file.mimeType = this.mimeType;
        file.retryCount = 0;
        file.thumbnail = this.thumbnail;
        file.paused = this.paused;
        file.isDirectory = this.isDirectory;
        return file;
    }

    @Override
    public boolean equals(Object obj) {
        FileInfo file = (FileInfo) obj;
        return this.createdAt == file.createdAt && this.type == file.type && Objects.equals(this.id, file.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(createdAt, type, id);
    }
}
