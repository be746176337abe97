/*
 * Null-or-empty tests and trimming: isNull treats "" like null, and trimToNull maps empty or
 * whitespace-only strings to null.
 */
package com.lorlaria.video.util;

public final class StringUtil {

    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    public static String trimToNull(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }
}
