/*
 * Carries a list of FileInfo entries under its own type code; the list stays null until a sender
 * assigns it.
 */
package com.cyvotor.easyshare.sdk.nio.message;

import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

import java.util.List;

public class FileListMessage extends BaseMessage {

    private static final long serialVersionUID = -4735800689358758928L;

    public List<FileInfo> files;

    public FileListMessage() {
        this.type = 368;
    }
}
