/*
 * Reports whether the device has a connected network and the type of its active network.
 */
package com.talmevio.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When no connectivity service exists, this returns null, which both public methods treat
		// as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean checkNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// Connected means the active network exists and reports a connected state; when there is
		// none, the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * The active network's type name (WIFI, ETHERNET, MOBILE...), or "none" without one.
	 */
	public static String getNetWorkType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info == null ? "none" : info.getTypeName();
	}
}
