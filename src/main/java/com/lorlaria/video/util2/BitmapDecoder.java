/*
 * Decodes a Base64 string into a Bitmap and returns null for null input, malformed Base64, or
 * bytes that BitmapFactory cannot decode.
 */
package com.lorlaria.video.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public final class BitmapDecoder {

	public static Bitmap decode(String image) {

		Bitmap ret = null;

		try {

			if (image != null) {

				byte[] bytes = Base64.decode(image, Base64.DEFAULT);

				ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}

		} catch (Throwable beWarned) {

			// SWALLOWED
		}

		return ret;
	}
}
