/*
 * Keeps the display density, which is 1.0 until init reads it.
 */
package com.talmevio.util;

import android.content.Context;

public class DensityUtil {
	private static float sDensity = 1.0f;

	public static void init(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}
}
