/*
 * Holds the transfer charset name and the FileType enum; each file's type is sent as its ordinal,
 * and fromOrdinal maps it back.
 */
package com.cyvotor.easyshare.model;

/**
 * 传输相关的常量定义
 */
public class TransferDefs {

    public static String charset = "utf-8";

    public enum FileType {
        APK, IMAGE, VIDEO, AUDIO, DOCUMENT, CONTACT, OTHER, UNKNOWN;

        /**
         * Example: 4 gives DOCUMENT; any other index, whether negative or above OTHER's 6, gives
         * UNKNOWN.
         */
        public static FileType fromOrdinal(int index) {
            if (index == APK.ordinal()) {
                return APK;
            } else if (index == DOCUMENT.ordinal()) {
                return DOCUMENT;
            } else if (index == IMAGE.ordinal()) {
                return IMAGE;
            } else if (index == AUDIO.ordinal()) {
                return AUDIO;
            } else if (index == VIDEO.ordinal()) {
                return VIDEO;
            } else if (index == CONTACT.ordinal()) {
                return CONTACT;
            } else if (index == OTHER.ordinal()) {
                return OTHER;
            } else {
                return UNKNOWN;
            }
        }
    }

}
