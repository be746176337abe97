/*
 * Reads and writes boolean flags in one private SharedPreferences file shared by both methods, so
 * a value set here is read back by the same key.
 */
package com.talmevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

	private static final String PREFS_NAME = "FirstFile";
	
	public static boolean getBoolForKey(String key, boolean defaultValue, Context context) {
		// context must be an Activity, or the cast throws.
		SharedPreferences settings = ((Activity)context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	
	public static void setBoolForKey(String key, boolean value, Context context) {
		SharedPreferences settings = ((Activity)context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, and its success result is discarded.
		editor.commit();
	}
}
