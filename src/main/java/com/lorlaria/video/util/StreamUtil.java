/*
 * Encodes a string as UTF-8 bytes; a null string throws NullPointerException.
 */
package com.lorlaria.video.util;

import java.nio.charset.Charset;

public final class StreamUtil {

    public static byte[] toUtf8Bytes(String str) {
        return str.getBytes(Charset.forName("UTF-8"));
    }
}
