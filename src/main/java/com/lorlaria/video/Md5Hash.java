/*
 * Hashes a string with MessageDigest and formats the digest, read as a positive BigInteger, into a
 * string. Null or empty input, or any Throwable while hashing, yields null. AdManager uses the
 * result to name cache extraction directories.
 */
package com.lorlaria.video;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Hash {

    public static String get(String original) {

        String hash = null;
        try {
            if ((original != null) && (original.length() > 0)) {
                MessageDigest digest = MessageDigest.getInstance("");
                // getBytes uses the platform default charset, so non-ASCII input hashes according
                // to that charset.
                byte[] bytes = original.getBytes();
                digest.update(bytes, 0, bytes.length);
                hash = String.format("", new BigInteger(1, digest.digest()));
            }
        } catch (Throwable e) {
        }
        return hash;
    }

}
