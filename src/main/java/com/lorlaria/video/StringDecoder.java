package com.lorlaria.video;

import com.lorlaria.video.util.FileHashUtil;
import com.lorlaria.video.util.HexUtil;

import java.io.ByteArrayOutputStream;

public final class StringDecoder {

	/**
	 * Decodes a hex string whose bytes were XORed with a key derived from
	 * {@code key}.
	 *
	 * @param encoded     hex string
	 * @param key         key from which the XOR key is derived
	 * @return the decoded string, or {@code null} on invalid input or any error
	 */
	public static String decode(String encoded, String key) {
		if (encoded == null) { return null; }

		String trimmed = encoded.trim();
		if (trimmed.length() == 0 || key == null || key.length() == 0) {
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			// Derive the XOR key from the given key
			String keyHex = FileHashUtil.md5Hex(key);
			String derivedKey = FileHashUtil.md5Hex(keyHex.substring(12))
					+ FileHashUtil.md5Hex(keyHex.substring(0, 20));
			byte[] keyBytes = derivedKey.getBytes("UTF-8");
			int keyLen = keyBytes.length;
			int inputLen = trimmed.length();

			int keyIdx = 0;
			for (int i = 0; i + 1 < inputLen; i += 2) {
				char hi = trimmed.charAt(i);
				char lo = trimmed.charAt(i + 1);
				int byteVal = (HexUtil.hexValue(hi) << 4) | HexUtil.hexValue(lo);
				bos.write((byte) (byteVal ^ keyBytes[keyIdx]));
				keyIdx = (keyIdx + 1) % keyLen;
			}

			return new String(bos.toByteArray(), "UTF-8");
		} catch (Throwable t) {
			return null;
		}
	}
}
