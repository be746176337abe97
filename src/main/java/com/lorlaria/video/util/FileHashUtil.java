package com.lorlaria.video.util;

import com.lorlaria.api.RequestSigner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class FileHashUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str; the SDK's one implementation is
     * RequestSigner.md5Hex.
     */
    public static String md5Hex(String str) {
        return RequestSigner.md5Hex(str);
    }

    /**
     * True when the MD5 of the file's content equals md5, ignoring case. A file that cannot be
     * read does not match.
     */
    public static boolean matchesMd5(File file, String md5) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            String hex = String.format("%032x", new BigInteger(1, digest.digest()));
            return hex.equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception ignore) { }
            }
        }
    }
}
