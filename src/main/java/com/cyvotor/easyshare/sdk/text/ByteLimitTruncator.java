package com.cyvotor.easyshare.sdk.text;

public class ByteLimitTruncator {
    /**
     * 将字符串截取指定字节后返回。
     * Truncate the given string by given byte length.  返回截取成功后的字符串。
     * <p/>
     * 如果给定字符串的字节长度不超过给定字节长度，则返回整个字符串。
     * Returns input value completely if it does not exceed byteLimit.
     *
     * @param input     输入字符串
     * @param byteLimit 要截取的字符串的字节长度
     * @return 按照字节数进行进行截取后的字符串
     */
    public static String truncateToByteLimit(String input, int byteLimit) {
        // 将字符串中的字符数组遍历，依次计算每个字符的字节数，
        // 并相加，判断总字节数是否已经超过指定的字节长度。
        // traverse through the char array of the input string, then
        // calculate the byte length by adding up each char's byte length,
        // finally, judge if total byte length exceeds limit byte length,
        // if exceeds, then return the truncated string, oth. return
        // original string directly.
        String output = "";
        // Each code point is encoded on its own, so a surrogate pair is measured and kept
        // together at the limit.
        String charAlias = "";
        int inputLength = input.length();
        int byteCount = 0;
        for (int i = 0; i < inputLength; i++) {
            int cp = input.codePointAt(i);
            charAlias = input.substring(i, i + Character.charCount(cp));
            // Byte counts come from the platform default charset, so the same input can truncate
            // differently on another device charset.
            byteCount += charAlias.getBytes().length;
            // Stops at the first char that would overshoot, so the result is never longer than
            // byteLimit; a limit of zero or less yields an empty string.
            if (byteCount > byteLimit) {
                break;
            }
            output += charAlias;
            i += charAlias.length() - 1;
        }
        return output;
    }
}
