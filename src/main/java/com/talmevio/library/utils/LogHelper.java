/*
 * Writes info-level log lines under one fixed tag.
 */
package com.talmevio.library.utils;

import android.util.Log;

public class LogHelper {
	private static final String TAG = "TAG";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
