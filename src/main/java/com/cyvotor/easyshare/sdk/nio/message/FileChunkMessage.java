/*
 * Pairs one FileInfo with a byte array of data under its own type code; both fields start null.
 */
package com.cyvotor.easyshare.sdk.nio.message;

import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

public class FileChunkMessage extends BaseMessage {

    private static final long serialVersionUID = -7427454814498873141L;

    public FileInfo file;

    public byte[] data;

    public FileChunkMessage() {
        this.type = 352;
    }
}
