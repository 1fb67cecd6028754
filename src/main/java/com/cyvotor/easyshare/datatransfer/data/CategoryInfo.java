package com.cyvotor.easyshare.datatransfer.data;

import com.cyvotor.easyshare.model.TransferDefs;

/**
 * What one file extension means: its MIME type, its icon (-1 for none) and its file kind.
 */
public class CategoryInfo {
    private final String extension;
    private final String mimeType;
    private final int iconRes;
    private final TransferDefs.FileType type;

    /**
     * Nothing is checked here; a null extension, MIME type or type is stored as given.
     */
    public CategoryInfo(String extension, String mimeType, int iconRes, TransferDefs.FileType type) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.iconRes = iconRes;
        this.type = type;
    }

    public TransferDefs.FileType getType() {
        return type;
    }
}
