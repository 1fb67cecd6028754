/*
 * Maps a file path to a numeric type code and to a drawable id. typeOf returns 5 for any
 * directory. Otherwise it looks up the MIME type from MimeTypes in a static table that is filled
 * once at class load, then falls back to the text, image, video and audio prefixes, with -1
 * meaning unknown. iconFor turns that code into a drawable, so both methods depend on the same
 * table and the same codes.
 */
package com.cyvotor.easyshare.ui.adapter.data;

import com.diditransfer.tools.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElementFactory {
    // extensions of text/* files that are treated as e-books
    private static final List<String> textExtensions = new ArrayList<String>();
    static {
        textExtensions.add("umd");
        textExtensions.add("pdf");
        textExtensions.add("txt");
        textExtensions.add("ebk");
        textExtensions.add("chm");
    }

    /**
     * Maps a MIME string to a type code. Each string may be registered only once: putMimeType
     * throws on a duplicate, and because that happens in a static initializer, the class would
     * fail to load.
     */
    private static HashMap<String, Integer> mimeIconMap = new HashMap<String, Integer>();
    static {
        putMimeTypes(0, "application/msword", "application/vnd.ms-works",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        putMimeTypes(1, "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        putMimeTypes(2, "application/x-7z-compressed", "application/zip",
            "application/x-rar-compressed", "application/x-iso9660-image","application/rar");
        putMimeTypes(3, "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        putMimeTypes(4, "application/x-expandedbook", "application/vnd.ms-htmlhelp",
            "application/vnd.amazon.ebook");
        putMimeTypes(6, "application/vnd.android.package-archive");
        // Code 5 never appears in this table; typeOf returns it only for directories.
        putMimeTypes(7, "application/ogg", "application/x-flac");
        putMimeTypes(8, "application/pdf");
        putMimeTypes(9, "application/vnd.oasis.opendocument.graphics",
            "application/vnd.oasis.opendocument.graphics-template",
            "application/vnd.oasis.opendocument.image", "application/vnd.stardivision.draw",
            "application/vnd.sun.xml.draw", "application/vnd.sun.xml.draw.template", "image/jpeg",
            "image/png");
        putMimeTypes(10, "application/x-quicktimeplayer",
            "application/x-shockwave-flash");
    }

    private static void putMimeType(String identifier, int typeId) {
        // HashMap.put returns the previous value, so a non-null result means the MIME string was
        // already registered.
        if (mimeIconMap.put(identifier, typeId) != null) {
            throw new RuntimeException(identifier + " already registered!");
        }
    }

    private static void putMimeTypes(int type, String... identifier) {
        for (String id : identifier) {
            putMimeType(id, type);
        }
    }

    public static int iconFor(String path, boolean isDirectory) {
        // ".." is matched before any MIME lookup and always gets the folder icon.
        if (path.equals("..")) {
            return R.drawable.ic_folder;
        }

        // Codes 5, 9, 10 and -1 have no case here and fall through. A directory gets 5 from
        // typeOf, so it reaches the folder icon below; images, videos and unknown files get the
        // unknown icon.
        switch (typeOf(path, isDirectory)) {
            case 0:
                return R.drawable.ic_word;
            case 1:
                return R.drawable.ic_excel;
            case 2:
                return R.drawable.ic_zip;
            case 3:
                return R.drawable.ic_ppt;
            case 4:
                return R.drawable.ic_e_book;
            case 6:
                return R.drawable.ic_file_apk;
            case 7:
                return R.drawable.ic_file_music;
            case 8:
                return R.drawable.ic_file_pdf;
        }

        if (isDirectory) {
            return R.drawable.ic_folder;
        }
        return R.drawable.ic_file_unknow;
    }

    public static int typeOf(final String path, final boolean isDirectory) {
        if (isDirectory) {
            return 5;
        }
        final String mime = MimeTypes.getMimeType(path, isDirectory);
        if (mime == null) {
            return -1;
        }
        final Integer result = mimeIconMap.get(mime);
        if (result != null) {
            return result;
        }
        // A text type counts as an e-book (4) only when its extension is in textExtensions. For
        // example, a text type with extension txt gives 4, while other text files give -1 and
        // never reach the image, video or audio checks.
        if (matchesMimePrefix(mime, "text")) {
            if (textExtensions.contains(MimeTypes.getExtension(path))) {
                return 4;
            }
            return -1;
        }
        if (matchesMimePrefix(mime, "image")) {
            return 9;
        }
        if (matchesMimePrefix(mime, "video")) {
            return 10;
        }
        if (matchesMimePrefix(mime, "audio")) {
            return 7;
        }
        return -1;
    }

    private static boolean matchesMimePrefix(String mimeType, String prefix) {
        // Compares the part before the first slash exactly, so "image/png" matches the prefix
        // image. A null string, or one with no slash, never matches.
        return mimeType != null && mimeType.contains("/") && prefix.equals(mimeType.substring(0, mimeType.indexOf("/")));
    }
}
