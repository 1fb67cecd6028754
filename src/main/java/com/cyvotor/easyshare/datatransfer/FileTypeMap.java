/*
 * Classifies a file extension into one of the transfer categories (APK, audio, document, image,
 * video) by looking it up in a fixed table. The table is built once, in the static initializer,
 * when the class is first loaded, and the only later access to it is getCategory's read. Each
 * entry also carries a MIME type string and an icon resource value, but getCategory returns only
 * the category. Any extension missing from the table, and a null or empty one, resolves to
 * UNKNOWN.
 */
package com.cyvotor.easyshare.datatransfer;

import android.text.TextUtils;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.data.CategoryInfo;
import com.cyvotor.easyshare.model.TransferDefs;

import java.util.HashMap;

/**
 * Static-only lookup holder; callers go through getCategory and never touch the table directly.
 */
public class FileTypeMap {
	/**
	 * Keyed by lowercase extension without a leading dot, which is why getCategory lowercases its
	 * argument before the lookup. Each key appears once; a repeated put with the same key would
	 * silently replace the earlier entry.
	 */
	private static HashMap<String, CategoryInfo> typesByExtension = new HashMap<String, CategoryInfo>();

	static {
		// Both "apk" and "zpk" resolve to the APK category with the same MIME type. These two are
		// the only entries that pass a drawable resource; every other entry passes -1 in that
		// position.
		typesByExtension.put("apk", new CategoryInfo("apk", "application/vnd.android.package-archive",
				R.drawable.ic_file_apk, TransferDefs.FileType.APK));
		typesByExtension.put("zpk", new CategoryInfo("zpk", "application/vnd.android.package-archive",
				R.drawable.ic_file_apk, TransferDefs.FileType.APK));
		// Audio group. Several extensions share one MIME type, for example aif, aifc and aiff, but
		// each needs its own key because the lookup is an exact string match.
		typesByExtension.put("aif", new CategoryInfo("aif", "audio/x-aiff", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("aifc", new CategoryInfo("aifc", "audio/x-aiff", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("aiff", new CategoryInfo("aiff", "audio/x-aiff", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("gsm", new CategoryInfo("gsm", "audio/x-gsm", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("kar", new CategoryInfo("kar", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("m3u", new CategoryInfo("m3u", "audio/mpegurl", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("m4a", new CategoryInfo("m4a", "audio/mpeg", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mp2", new CategoryInfo("mp2", "audio/mpeg", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mp3", new CategoryInfo("mp3", "audio/mpeg", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mid", new CategoryInfo("mid", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("midi", new CategoryInfo("midi", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mpega", new CategoryInfo("mpega", "audio/mpeg", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mpga", new CategoryInfo("mpga", "audio/mpeg", -1, TransferDefs.FileType.AUDIO));
		// The category is set independently of the MIME prefix: "ogg" carries an application MIME
		// type yet is still classified as AUDIO.
		typesByExtension.put("ogg", new CategoryInfo("ogg", "application/ogg", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("pls", new CategoryInfo("pls", "audio/x-scpls", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("ra", new CategoryInfo("ra", "audio/x-realaudio", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("ram", new CategoryInfo("ram", "audio/x-pn-realaudio", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("sd2", new CategoryInfo("sd2", "audio/x-sd2", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("sid", new CategoryInfo("sid", "audio/prs.sid", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("snd", new CategoryInfo("snd", "audio/basic", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("wav", new CategoryInfo("wav", "audio/x-wav", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("ape", new CategoryInfo("ape", "audio/x-ape", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("amr", new CategoryInfo("amr", "audio/x-amr", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("wax", new CategoryInfo("wax", "audio/x-ms-wax", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("wma", new CategoryInfo("wma", "audio/x-ms-wma", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("aac", new CategoryInfo("aac", "audio/x-aac", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("awb", new CategoryInfo("awb", "audio/amr-wb", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("imy", new CategoryInfo("imy", "audio/imelody", -1, TransferDefs.FileType.AUDIO));
		// Playlist extensions such as m3u and m3u8 are grouped with audio here, so getCategory
		// reports them as AUDIO even though they hold lists rather than sound data.
		typesByExtension.put("m3u8", new CategoryInfo("m3u8", "audio/mpegurl", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mka", new CategoryInfo("mka", "audio/x-matroska", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("mxmf", new CategoryInfo("mxmf", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("ota", new CategoryInfo("ota", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("qcp", new CategoryInfo("qcp", "audio/qcp", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("rtttl", new CategoryInfo("rtttl", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		typesByExtension.put("xmf", new CategoryInfo("xmf", "audio/midi", -1, TransferDefs.FileType.AUDIO));
		// Like ogg, flac has an application MIME type but an AUDIO category.
		typesByExtension.put("flac", new CategoryInfo("flac", "application/x-flac", -1, TransferDefs.FileType.AUDIO));

		// Document group. It also takes in archive formats, not just text files.
		typesByExtension.put("doc", new CategoryInfo("doc", "application/msword", -1, TransferDefs.FileType.DOCUMENT));
		typesByExtension.put("docx", new CategoryInfo("docx",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document", -1,
				TransferDefs.FileType.DOCUMENT));
		typesByExtension.put("pdf", new CategoryInfo("pdf", "application/pdf", -1, TransferDefs.FileType.DOCUMENT));
		typesByExtension.put("txt", new CategoryInfo("txt", "text/plain", -1, TransferDefs.FileType.DOCUMENT));
		typesByExtension.put("umd", new CategoryInfo("umd", "text/umd", -1, TransferDefs.FileType.DOCUMENT));
		// epub is given a wildcard MIME type rather than a specific one; its category is still
		// DOCUMENT.
		typesByExtension.put("epub", new CategoryInfo("epub", "application/*", -1, TransferDefs.FileType.DOCUMENT));
		// Java archives are classified as DOCUMENT, not APK, so only apk and zpk produce the APK
		// category.
		typesByExtension.put("jar", new CategoryInfo("jar", "application/java-archive", -1,
				TransferDefs.FileType.DOCUMENT));
		// Plain zip archives also fall under DOCUMENT.
		typesByExtension.put("zip", new CategoryInfo("zip", "application/zip", -1, TransferDefs.FileType.DOCUMENT));

		// Image group. The raster, vector and icon formats that follow all map to the IMAGE
		// category.
		typesByExtension.put("art", new CategoryInfo("art", "image/x-jg", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("bmp", new CategoryInfo("bmp", "image/bmp", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("cdr", new CategoryInfo("cdr", "image/x-coreldraw", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("cdt", new CategoryInfo("cdt", "image/x-coreldrawtemplate", -1,
				TransferDefs.FileType.IMAGE));
		// cur and ico share the same MIME type, and both are images.
		typesByExtension.put("cur", new CategoryInfo("cur", "image/ico", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("djv", new CategoryInfo("djv", "image/vnd.djvu", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("djvu", new CategoryInfo("djvu", "image/vnd.djvu", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("gif", new CategoryInfo("gif", "image/gif", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("ico", new CategoryInfo("ico", "image/ico", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("ief", new CategoryInfo("ief", "image/ief", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("jng", new CategoryInfo("jng", "image/x-jng", -1, TransferDefs.FileType.IMAGE));
		// jpe, jpeg and jpg are three keys for one format; all three give IMAGE.
		typesByExtension.put("jpe", new CategoryInfo("jpe", "image/jpeg", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("jpeg", new CategoryInfo("jpeg", "image/jpeg", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("jpg", new CategoryInfo("jpg", "image/jpeg", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("pat", new CategoryInfo("pat", "image/x-coreldrawpattern", -1,
				TransferDefs.FileType.IMAGE));
		typesByExtension.put("pbm", new CategoryInfo("pbm", "image/x-portable-bitmap", -1,
				TransferDefs.FileType.IMAGE));
		typesByExtension.put("pcx", new CategoryInfo("pcx", "image/pcx", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("pgm", new CategoryInfo("pgm", "image/x-portable-graymap", -1,
				TransferDefs.FileType.IMAGE));
		typesByExtension.put("png", new CategoryInfo("png", "image/png", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("pnm", new CategoryInfo("pnm", "image/x-portable-anymap", -1,
				TransferDefs.FileType.IMAGE));
		typesByExtension.put("ppm", new CategoryInfo("ppm", "image/x-portable-pixmap", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("psd", new CategoryInfo("psd", "image/x-photoshop", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("ras", new CategoryInfo("ras", "image/x-cmu-raster", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("rgb", new CategoryInfo("rgb", "image/x-rgb", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("svg", new CategoryInfo("svg", "image/svg+xml", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("svgz", new CategoryInfo("svgz", "image/svg+xml", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("tif", new CategoryInfo("tif", "image/tiff", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("tiff", new CategoryInfo("tiff", "image/tiff", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("xbm", new CategoryInfo("xbm", "image/x-xbitmap", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("wbmp", new CategoryInfo("wbmp", "image/vnd.wap.wbmp", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("xpm", new CategoryInfo("xpm", "image/x-xpixmap", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("xwd", new CategoryInfo("xwd", "image/x-xwindowdump", -1, TransferDefs.FileType.IMAGE));
		typesByExtension.put("webp", new CategoryInfo("webp", "image/webp", -1, TransferDefs.FileType.IMAGE));

		// Video group. The 3GPP variants (3g2, 3gp, 3gpp2, 3gp2 and 3gpp further down) each need
		// their own key, and their MIME strings differ slightly.
		typesByExtension.put("3g2", new CategoryInfo("3g2", "video/3gpp", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("3gp", new CategoryInfo("3gp", "video/3gpp", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("3gpp2", new CategoryInfo("3gpp2", "video/3gpp2", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("3gp2", new CategoryInfo("3gp2", "video/3gp2", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("avi", new CategoryInfo("avi", "video/x-msvideo", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("flv", new CategoryInfo("flv", "video/x-flv", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mkv", new CategoryInfo("mkv", "video/x-matroska", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mov", new CategoryInfo("mov", "video/quicktime", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mp4", new CategoryInfo("mp4", "video/mp4", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mpe", new CategoryInfo("mpe", "video/mpeg", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mpeg", new CategoryInfo("mpeg", "video/mpeg", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mpg", new CategoryInfo("mpg", "video/mpeg", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("mxu", new CategoryInfo("mxu", "video/vnd.mpegurl", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("qt", new CategoryInfo("qt", "video/quicktime", -1, TransferDefs.FileType.VIDEO));
		// "rm" has an audio MIME type but is categorised as VIDEO. Since getCategory returns only
		// the type, it answers VIDEO for this extension.
		typesByExtension.put("rm", new CategoryInfo("rm", "audio/x-pn-realaudio", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("rmvb", new CategoryInfo("rmvb", "video/rmvb", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("wmv", new CategoryInfo("wmv", "video/x-ms-wmv", -1, TransferDefs.FileType.VIDEO));
		typesByExtension.put("f4v", new CategoryInfo("f4v", "video/x-flv", -1, TransferDefs.FileType.VIDEO));
		// The position of an entry in this block does not affect lookups; only uniqueness of the
		// key matters.
		typesByExtension.put("3gpp", new CategoryInfo("3gpp", "video/3gpp", -1, TransferDefs.FileType.VIDEO));
	}

	/**
	 * Returns the category for a bare extension such as "mp4". A dotted form like ".mp4" or a full
	 * file name is not stripped, misses the table, and yields UNKNOWN. The method never returns
	 * null.
	 */
	public static TransferDefs.FileType getCategory(String ext) {
		// TextUtils.isEmpty is true for both null and "", so neither reaches toLowerCase, and
		// neither throws a NullPointerException.
		if (TextUtils.isEmpty(ext)) {
			return TransferDefs.FileType.UNKNOWN;
		}
		// Lowercasing makes the match case-insensitive against the all-lowercase keys: "JPG"
		// becomes "jpg", which finds the image entry and returns IMAGE. A mixed-case input such as
		// "Mp3" likewise resolves to AUDIO.
		final CategoryInfo value = typesByExtension.get(ext.toLowerCase());
		// A null here means the extension has no entry, for example "exe". That falls through to
		// UNKNOWN rather than to a default category.
		if (value != null) {
			return value.getType();
		} else {
			return TransferDefs.FileType.UNKNOWN;
		}
	}

}
