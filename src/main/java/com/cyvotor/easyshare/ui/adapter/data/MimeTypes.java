package com.cyvotor.easyshare.ui.adapter.data;

import android.webkit.MimeTypeMap;

import com.cyvotor.easyshare.util.FileUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Guesses a file's MIME type from its extension: a table of the types ElementFactory knows first,
 * then the platform's MimeTypeMap. Directories and names without an extension have no type.
 */
public class MimeTypes {
    /**
     * Keys are lower-case extensions without the dot. getExtension lowercases the path's
     * extension, so "PDF" and "pdf" both match.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("wps", "application/vnd.ms-works");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/rar");
        MIME_TYPES.put("7z", "application/x-7z-compressed");
        MIME_TYPES.put("iso", "application/x-iso9660-image");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("umd", "text/umd");
        MIME_TYPES.put("ebk", "text/ebk");
        MIME_TYPES.put("chm", "application/vnd.ms-htmlhelp");
        MIME_TYPES.put("azw", "application/vnd.amazon.ebook");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("rmvb", "video/x-pn-realvideo");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("ogg", "application/ogg");
        MIME_TYPES.put("flac", "application/x-flac");
    }

    /**
     * Returns null for a directory or when the extension is unknown.
     */
    public static String getMimeType(String path, boolean isDirectory) {
        if (isDirectory) {
            return null;
        }
        String extension = getExtension(path);
        // A name with no extension returns null before either lookup.
        if (extension.isEmpty()) {
            return null;
        }
        // The table wins over MimeTypeMap. For example, "rar" always gives "application/rar",
        // whatever the platform map holds.
        String type = MIME_TYPES.get(extension);
        if (type == null) {
            // MimeTypeMap returns null for an extension it does not know, and that null is
            // returned to the caller.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * FileUtils.getExtension in lower case.
     */
    public static String getExtension(String path) {
        // Locale.ROOT keeps lowercasing the same on every device. In a Turkish locale, for
        // example, "ISO" would otherwise become "ıso" and miss the "iso" key.
        return FileUtils.getExtension(path).toLowerCase(Locale.ROOT);
    }
}
