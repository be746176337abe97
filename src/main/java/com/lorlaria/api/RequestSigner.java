/*
 * Provides the lowercase hex MD5 that ApiClient uses to sign requests and check responses, plus a
 * singleton holding the default secret used when a client has no app secret.
 */
package com.lorlaria.api;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名器。请注意必须调用getInstance()获得实例。
 * 
 */
public final class RequestSigner {

	/**
	 * Compute the consistent MD5 signature
	 * 
	 * @param str
	 *            string to put MD5 digest in it.
	 * @return Hex representation of MD5 digest.
	 */
	public static String md5Hex(String str) {

		String hexStrResult = null;
		MessageDigest mh = null;

		try {
			mh = MessageDigest.getInstance("MD5");
			// Hashing UTF-8 bytes gives the same digest for the same text regardless of the
			// device's default charset.
			byte[] digests = mh.digest(str.getBytes("UTF-8"));

			StringBuilder builder = new StringBuilder(digests.length * 2);

			for (byte b : digests) { // 使用java api提供的方法实现二进制转十六进制
				// Pads bytes below 0x10 with a zero so that each byte gives two digits, e.g. 0x0a
				// becomes "0a" rather than "a"; the result is always 32 characters.
				if ((b & 0xFF) < 0x10) { // 小于十六时候占一个字符，所以在小于十六时面前加个零
					builder.append("0");
				}
				builder.append(Integer.toHexString(b & 0xFF));
			}
			hexStrResult = builder.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when MD5 or UTF-8 is unavailable; ApiClient treats a null expected signature as a
		// mismatch.
		return hexStrResult;
	}

	private RequestSigner() {
	}

	public static synchronized RequestSigner getInstance() {
		if (instance == null)
			instance = new RequestSigner();
		return instance;
	}

	static private RequestSigner instance = null;
	/**
	 * Package-visible so that ApiClient reads it directly; it starts as null.
	 */
	String defaultSecret = null;
}
