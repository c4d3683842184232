package com.solrinia.statics.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the whole stream as UTF-8 text; the caller closes it.
     */
    public static String parse2string(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 1 KB chunks.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decodes once at the end, so a multibyte character split across chunks stays whole.
        return out.toString("UTF-8");
    }
}
