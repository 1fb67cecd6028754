package com.cyvotor.easyshare.util;

import android.text.TextUtils;

/**
 * Name helpers for contact rows.
 */
public class ImageUtils {

    /**
     * The name without surrounding white space; an empty or missing name becomes "#", the group
     * of names that do not start with a letter.
     */
    public static String normalizeName(String name) {
        // The trim check makes a name of only spaces count as empty: "  " gives "#".
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "#";
        }
        return name.trim();
    }
}
