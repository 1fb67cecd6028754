package com.cyvotor.framework.utils;

import android.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.Charset;

/**
 * Digest and encoding helpers. Strings are always taken as UTF-8.
 */
public final class CodecUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private CodecUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits. Null is treated as "".
     */
    public static String md5(String text) {
        return md5(bytes(text));
    }

    /**
     * MD5 of data, as 32 lowercase hex digits.
     */
    static String md5(byte[] data) {
        // DigestUtils.md5Hex gives lowercase hex, always 32 characters.
        return DigestUtils.md5Hex(data);
    }

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of text. Null is treated as "".
     */
    public static String base64Encode(String text) {
        // NO_WRAP leaves out the line breaks Base64.DEFAULT inserts, so the result is one line.
        return Base64.encodeToString(bytes(text), Base64.NO_WRAP);
    }

    /**
     * Digest used as a request token: the MD5 hex of text (see md5).
     */
    public static String encode(String text) {
        // Tokens stay equal to md5(text); changing the digest here changes every token.
        return md5(text);
    }

    private static byte[] bytes(String text) {
        // Null maps to an empty array, so md5(null) equals md5("").
        return text == null ? new byte[0] : text.getBytes(UTF_8);
    }
}
