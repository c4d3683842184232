package com.solrinia.statics.utils;

/**
 * Standard Base64 text on one line, with '+', '/' and '=' padding.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks the default flag adds every 76 characters.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
