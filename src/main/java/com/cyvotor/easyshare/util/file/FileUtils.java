/*
 * Helpers for opening a file in another app and for formatting names and durations. openFile first
 * gets a content URI from resolveUri, which asks MediaStore through queryMediaUri on the external
 * and then the internal volume, or else falls back to a file or FileProvider URI. openFile then
 * picks a MIME type from the type code and starts a view intent. The three emulated-storage
 * environment values are read once at class load and used only by translatePath, which rewrites
 * paths before the MediaStore lookup.
 */
package com.cyvotor.easyshare.util.file;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.activities.FolderActivity;

import java.io.File;

public class FileUtils {

    /**
     * Each may be null when its variable is unset, and translatePath then leaves paths unchanged.
     */
    private static final String emulatedSource = System.getenv("EMULATED_STORAGE_SOURCE");
    private static final String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
    private static final String externalStorage = System.getenv("EXTERNAL_STORAGE");

    /**
     * Formats as minutes:seconds with seconds truncated; for example 75000 ms gives min 1 and sec
     * 15000, padded to "01" and "15000", and the first two digits give "01:15".
     */
    public static String formatDuration(long durationMillis) {

        long min = durationMillis / 60 / 1000;

        String min_str = min + "";

        // This is the remainder in milliseconds, not seconds; padding it to five digits and
        // keeping the first two turns it into whole seconds, so 5000 becomes "05000" and then
        // "05".
        long sec = (durationMillis % 60000);

        String sec_str = sec + "";

        // Minutes are only padded up to two digits, so 125 minutes stays "125".
        if (min_str.length() < 2) {
            min_str = "0" + min;
        } else {
            min_str = min + "";
        }

        if (sec_str.length() == 4) {
            sec_str = "0" + sec;
        } else if (sec_str.length() == 3) {
            sec_str = "00" + sec;
        } else if (sec_str.length() == 2) {
            sec_str = "000" + sec;
        } else if (sec_str.length() == 1) {
            sec_str = "0000" + sec;
        }

        return min_str + ":" + sec_str.trim().substring(0, 2);
    }

    public static String translatePath(String file) {
        // Rewriting needs all three variables; if any is missing or empty the path is returned as
        // given.
        if (TextUtils.isEmpty(emulatedSource) || TextUtils.isEmpty(emulatedTarget) || TextUtils.isEmpty(externalStorage)) {
            return file;
        }

        // Swaps the emulated source root for the target root, so the later MediaStore DATA lookup
        // uses the target-root form of the path.
        return file.startsWith(emulatedSource) ? file.replace(emulatedSource, emulatedTarget) : file;
    }

    /**
     * The type code selects both the MIME type and, for 7, 9 and 10, which MediaStore table resolveUri
     * searches.
     */
    public static void openFile(File file, Context context, int typeCode) {
        // A missing file only shows a toast, and no intent is started.
        if (!file.exists()) {
            Toast.makeText(TransferApplication.getInstance(), context.getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        // Resolved before the switch because resolveUri may add grant flags to this intent; type code
        // 5 replaces the intent afterward, dropping those flags.
        Uri uri = resolveUri(context, file, intent, typeCode);

        intent.setAction(android.content.Intent.ACTION_VIEW);
        switch (typeCode) {
            case 0:
            case 4:
                intent.setDataAndType(uri, "text/plain");
                break;
            case 1:
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                break;
            case 2:
                intent.setDataAndType(uri, "application/zip");
                break;
            case 3:
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                break;
            case 5:
                // Folders open inside the app instead of through ACTION_VIEW, so the resolved URI
                // goes unused here.
                intent = new Intent(context, FolderActivity.class);
                intent.putExtra("folder_path", file.getPath());
                break;
            case 7:
                intent.setDataAndType(uri, "audio/*");
                break;
            case 8:
                intent.setDataAndType(uri, "application/pdf");
                break;
            case 9:
                intent.setDataAndType(uri, "image/*");
                break;
            case 10:
                intent.setDataAndType(uri, "video/*");
                break;
            default:
                intent.setDataAndType(uri, "text/plain");
        }

        try {
            // NEW_TASK is needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static Uri resolveUri(Context context, File file, Intent intent, int typeCode) {
        Uri uri;
        String absolutePath = translatePath(file.getAbsolutePath());

        // MediaStore content URIs are preferred, with the external volume tried before the
        // internal one.
        if ((uri = queryMediaUri(context, absolutePath, file.isDirectory(), "external", typeCode)) != null) {
            return uri;
        }

        if ((uri = queryMediaUri(context, absolutePath, file.isDirectory(), "internal", typeCode)) != null) {
            return uri;
        }

        // The grant and no-history flags are added only on the fallback path, so MediaStore URIs
        // carry no grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

        uri = Uri.fromFile(file);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.diditransfer.tools.provider", file);
        }

        return uri;
    }

    /**
     * Returns the content URI of the row whose DATA equals the given path, or null. Media type codes
     * always query the external media tables, ignoring volumeName.
     */
    private static Uri queryMediaUri(Context context, String file, boolean isDirectory, String volumeName, int typeCode) {
        Uri uri;
        String[] projection;
        switch (typeCode) {
            case 10: {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Video.Media._ID};
                break;
            }
            case 7: {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Audio.Media._ID};
                break;
            }
            case 9: {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Images.Media._ID};
                break;
            }
            default:
                uri = MediaStore.Files.getContentUri(volumeName);
                projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE};
        }

        // This is an exact match on the DATA column, so the path must equal the stored string; no
        // rows means null.
        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.MediaColumns.DATA + " = ?", new String[]{file}, null);
        boolean matched;
        try {
            // Image, video and audio queries match directly; generic file entries need a media type
            matched = cursor != null && cursor.moveToNext() && (typeCode == 9 || typeCode == 10 || typeCode == 7 || cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)) != 0);
            if (matched) {
                // The row id is appended to the table URI that was queried, which gives the item's
                // content URI.
                uri = Uri.withAppendedPath(uri, String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))));
            } else {
                uri = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uri;
    }

    /**
     * Strips non-breaking spaces and characters reserved in file names, then lowercases; for
     * example "My:File?.TXT" becomes "myfile.txt", and a name made only of such characters becomes
     * empty.
     */
    public static String sanitizeFileName(String name) {

        name = name.replace("\u00A0", "");
        name = name.replace("?", "");
        name = name.replace("/", "");
        name = name.replace(":", "");
        name = name.replace("*", "");
        name = name.replace("\"", "");
        name = name.replace("|", "");
        name = name.replace(">", "");
        name = name.replace("<", "");
        name = name.replace("\\", "");

        return name.toLowerCase();

    }

}
