package com.lorlaria.video.util;

public final class HexUtil {

    /**
     * Value of one hex digit, or -1 for any other character.
     */
    public static int hexValue(char c) {
        return Character.digit(c, 16);
    }
}
