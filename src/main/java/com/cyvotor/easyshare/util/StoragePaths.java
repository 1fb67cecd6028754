/*
 * Maps shared entries to destination paths under trailblazer/EasyShare and packs them for
 * transfer. buildPathInfo pairs an entry's source path with the relative path from
 * buildRelativePath, and buildTransferInfo copies that pair and entry fields into a FileInfo. Each
 * get*Dir method chains through its parent getters, so a call creates every missing folder above
 * it too. categoryOf picks a category from the path's extension.
 */
package com.cyvotor.easyshare.util;

import android.text.TextUtils;

import com.cyvotor.easyshare.datatransfer.FileTypeMap;
import com.cyvotor.easyshare.model.TransferDefs.FileType;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoragePaths {
    private static HashMap<String, Object> pathCache = new HashMap<>();
    private static HashMap<String, Object> objectCache = new HashMap<>();
    private static HashMap<String, Boolean> booleanCache = new HashMap<>();

    /**
     * Chooses a category subfolder from the entry's file type and appends the file name. For
     * example, a non-grouped image at /sdcard/DCIM/a.jpg yields
     * trailblazer/EasyShare/pictures/a.jpg, with no leading separator. Two branches return early:
     * OBB entries whose label holds Android/obb, and grouped documents that are not media folders.
     */
    public static String buildRelativePath(FileEntry entry) {
        String path = entry.getPath();
        String relativePath = "trailblazer" + File.separator + "EasyShare" + File.separator;
        File sourceFile = new File(path);
        FileType fileType = entry.getFileType();
        String fileName = sourceFile.getName();
        if (fileType == FileType.APK) {
            // APK entries use the display name instead of the on-disk name and skip the
            // group-folder step below, so they always land flat in apps.
            fileName = entry.getDisplayName();
            relativePath += "apps";
        } else if (fileType == FileType.IMAGE) {
            relativePath += "pictures";
        } else if (fileType == FileType.VIDEO) {
            relativePath += "videos";
        } else if (fileType == FileType.AUDIO) {
            relativePath += "audios";
        } else if (fileType == FileType.DOCUMENT || fileType == FileType.UNKNOWN) {
            // OBB entries keep their "Android/obb/..." path from the label; if the label lacks it,
            // nothing is appended to the relativePath, so the name lands directly under "EasyShare/".
            if (entry.isObb) {
                int pos = entry.label.indexOf("Android/obb");
                if (pos != -1) {
                    // For example, label /sdcard/Android/obb/com.x with file main.obb gives
                    // Android/obb/com.x/main.obb, outside the EasyShare tree.
                    return entry.label.substring(pos) + File.separator + fileName;
                }
            } else {
                relativePath += "files";
            }
        } else {
            relativePath += "others";
        }
        if (fileType != FileType.APK) {
            if (entry.isGroupMember) {
                // Grouped documents that are not media folders keep their folder tree relative to
                // the label, rebased under the category prefix.
                if (fileType == FileType.DOCUMENT && entry.mediaFolderType == 0) {
                    return replacePrefix(relativePath + File.separator,
                            entry.label,
                            sourceFile.getAbsolutePath());
                } else {
                    // Other grouped entries keep one folder level, the immediate parent's name:
                    // /sdcard/DCIM/Camera/a.jpg becomes
                    // trailblazer/EasyShare/pictures/Camera/a.jpg.
                    relativePath += File.separator + new File(path).getParentFile().getName();
                }
            }
        }
        relativePath += File.separator + fileName;
        return relativePath;
    }

    /**
     * Replaces the first occurrence of label in path with prefix plus the label's last component,
     * so the label's own folder name is kept. Quoting stops regex characters in the label, and $
     * or backslashes in the replacement, from being interpreted. If label does not occur in path,
     * path comes back unchanged.
     */
    private static String replacePrefix(String prefix, String label, String path) {
        String name = new File(label).getName();
        return path.replaceFirst(Pattern.quote(label), Matcher.quoteReplacement(prefix + name + File.separator));
    }

    /**
     * Paths ending in contactexport are classed as contacts before any extension lookup.
     */
    public static FileType categoryOf(String path) {
        if (path.endsWith("contactexport")) {
            return FileType.CONTACT;
        }
        String extension = FileUtils.getExtension(path);
        return FileTypeMap.getCategory(extension);
    }

    public static File getBaseDir() {
        return ensureDir(new File(StorageUtils.getExternalStorageDir(), "trailblazer"));
    }

    public static File getAppDir() {
        return ensureDir(new File(getBaseDir(), "EasyShare"));
    }

    public static File getCacheDir() {
        return ensureDir(new File(getAppDir(), ".caches"));
    }

    public static File getAppsDir() {
        return ensureDir(new File(getAppDir(), "apps"));
    }

    public static File getPicturesDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, "pictures"));
    }

    public static File getVideosDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, "videos"));
    }

    public static File getFilesDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, "files"));
    }

    public static File getAudiosDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, "audios"));
    }

    public static File getObbDir(String packageName) {
        File file = new File(StorageUtils.getSdcardRoot() + File.separator + "Android/obb" + File.separator + packageName);
        return ensureDir(file);
    }

    public static File getOthersDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, "others"));
    }

    public static File getThumbnailsDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, ".thumbnails"));
    }

    public static File getContactsDir() {
        File appDir = getAppDir();
        return ensureDir(new File(appDir, "contacts"));
    }

    /**
     * Also creates missing parents; dir is returned even when mkdirs reports failure.
     */
    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static class PathInfo {
        public String path;

        public String relativePath;
    }
    /**
     * Several FileInfo fields carry other data. id holds the full source path, path only the file
     * name, hash the relative destination, and mimeType the entry's parent path. thumbnail holds
     * extraInfo, extra the thumbnail name, and isDirectory the OBB flag. Ids are copied only when
     * positive, and size is read from disk, so a missing file gives 0.
     */
    public static FileInfo buildTransferInfo(PathInfo pathInfo, int fileType, FileEntry entry) {
        File file = new File(pathInfo.path);
        FileInfo info = new FileInfo();
        if (entry.fileId > 0) {
            info.createdAt = entry.fileId;
        }
        if (entry.groupFileId > 0) {
            info.offset = entry.groupFileId;
        }
        info.type = fileType;
        info.path = file.getName();
        info.id = file.getPath();
        info.size = file.length();
        info.hash = pathInfo.relativePath;
        info.name = entry.getDisplayName();
        info.mimeType = entry.getParentPath();
        info.thumbnail = entry.extraInfo;
        info.extra = entry.getThumbnailName();
        info.compressed = true;
        info.isDirectory = entry.isObb;
        if (entry instanceof AppFileEntry && ((AppFileEntry) entry).multiple) {
            info.paused = true;
        }
        return info;
    }

    public static PathInfo buildPathInfo(FileEntry entry, FileType type) {
        String linkPath = entry.getPath();
        // A null or empty source path yields null instead of a PathInfo.
        if (TextUtils.isEmpty(linkPath)) {
            return null;
        }
        StoragePaths.PathInfo pathInfo = new StoragePaths.PathInfo();
        pathInfo.path = linkPath;
        pathInfo.relativePath = buildRelativePath(entry);
        return pathInfo;
    }

    /**
     * Truncates toward zero: 1 of 3 gives 33. A total of 0 makes the double division infinite,
     * which the cast turns into Integer.MAX_VALUE, or NaN when part is also 0, which casts to 0.
     */
    public static int percentOf(long part, long total) {
        return (int) ((double) part / total * 100);
    }

}
