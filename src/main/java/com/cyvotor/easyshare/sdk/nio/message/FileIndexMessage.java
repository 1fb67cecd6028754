/*
 * Pairs one FileInfo with an int index under its own type code, set in the constructor.
 */
package com.cyvotor.easyshare.sdk.nio.message;

import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

public class FileIndexMessage extends BaseMessage {

    private static final long serialVersionUID = -3109827402959089369L;

    public FileInfo file;

    public int index;

    public FileIndexMessage() {
        this.type = 320;
    }
}
