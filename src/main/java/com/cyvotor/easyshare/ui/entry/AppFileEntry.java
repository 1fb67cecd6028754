/*
 * Describes an installed app offered for transfer as an APK entry. It is built from the app's
 * icon, label, package name, size and an optional array of APK paths. When more than one APK path
 * is given, the constructor marks the app as a directory-like bundle. It also derives a file id
 * from the clock and size, and hashes path, name and type into a thumbnail name. getIcon hands out
 * a fresh drawable when it can, and toJsonObject sends the shared FileEntry fields plus the
 * package name and the bundle flag.
 */
package com.cyvotor.easyshare.ui.entry;

import android.graphics.drawable.Drawable;

import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.framework.utils.CodecUtils;

import lib.json.model.JsonMap;

public class AppFileEntry extends FileEntry {
    private String packageName;
    /**
     * Only the full constructor sets this, and only when more than one APK path is given; it is
     * sent as "isAppBound" in JSON.
     */
    public boolean multiple = false;
    private String[] apkPaths;

    public AppFileEntry(Drawable drawable, String displayName, String packageName, long size, String path,
                        String[] apkPaths) {
        icon = drawable;
        this.displayName = displayName;
        this.packageName = packageName;
        this.size = size;
        this.path = path;
        this.apkPaths = apkPaths;
        // A single path or null leaves a plain file entry; for example, three split APKs give
        // multiple and isDirectory true and count 4.
        if (apkPaths != null && apkPaths.length > 1) {
            multiple = true;
            isDirectory = true;
            count = apkPaths.length + 1;
        }
        // Clock milliseconds plus byte size; for example, 1000 + 250 gives id 1250.
        fileId = System.currentTimeMillis() + size;
        fileType = TransferDefs.FileType.APK;
        // The same path, name and type always hash to the same thumbnail name.
        thumbnailName = CodecUtils.md5(this.path + this.displayName + fileType);
    }

    public AppFileEntry() {

    }

    public Drawable getIcon() {
        if (icon == null) return null;
        // A drawable without constant state can't be rebuilt, so the held instance is returned;
        // otherwise each call gets a new drawable built from the shared state.
        if (icon.getConstantState() == null) {
            return icon;
        }
        return icon.getConstantState().newDrawable();
    }

    public String[] getApkPaths() {
        return apkPaths;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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
        jsonObject.put("packageName", packageName);
        jsonObject.put("isAppBound", multiple);
        return jsonObject;
    }
}
