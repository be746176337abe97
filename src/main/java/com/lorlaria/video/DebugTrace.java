/*
 * Trace markers called at branch points across the package. Each method checks debugEnabled and
 * reads the shared key into a local, producing no output of its own. The key is built once at
 * class load, and any Throwable from decoding leaves its initial value in place.
 */
package com.lorlaria.video;

public final class DebugTrace {

    static boolean debugEnabled = true;

    private static String key = initKey();

    private static String initKey() {
        String result = "";
        try {
            result = StringDecoder.decode("", "");
        } catch (Throwable e) {
        }
        return result;
    }

    public static void trace() {
        if (debugEnabled) {
            String value = key;
        }
    }

    public static void traceV() {
        if (debugEnabled) {
            String value = key;
        }
    }

    public static void traceU() {
        if (debugEnabled) {
            String value = key;
        }
    }

    public static void traceT() {
        if (debugEnabled) {
            String value = key;
        }
    }

    public static void traceS() {
        if (debugEnabled) {
            String value = key;
        }
    }

    public static void traceW() {
        if (debugEnabled) {
            String value = key;
        }
    }

}
