/*
 * Gathers system, app, telephony, display and Wi-Fi details about the device. There is one shared
 * instance; init creates it or refreshes it, and getInfo returns it, which gives null until init
 * has run.
 */
package com.talmevio.library.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device facts for the rank server. One shared instance: init fills it, getInfo returns it.
 */
public class PhoneUtils {
	private static PhoneUtils sInfo;

	/**
	 * Holds the application context rather than the caller's, so the shared instance does not hold
	 * on to an activity.
	 */
	private Context mContext;
	private DisplayMetrics mMetrics;

	public static PhoneUtils init(Context context) {
		return init(context, null);
	}

	/**
	 * With an activity the metrics are its window's, otherwise the resources'.
	 */
	public static PhoneUtils init(Context context, Activity activity) {
		// A repeated init reuses the shared instance and replaces its context on each call.
		if (sInfo == null) {
			sInfo = new PhoneUtils();
		}
		sInfo.mContext = context.getApplicationContext();
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			sInfo.mMetrics = dm;
		} else if (sInfo.mMetrics == null) {
			sInfo.mMetrics = context.getResources().getDisplayMetrics();
		}
		return sInfo;
	}

	public static PhoneUtils getInfo() {
		return sInfo;
	}

	public String getSystemVer() {
		return Build.VERSION.RELEASE;
	}

	public String getAppstoreVer() {
		try {
			// Gives "" when the package lookup throws.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// The SIM and device ids need READ_PHONE_STATE; a box without it reports "".
	public String getIccid() {
		try {
			return getTelephony().getSimSerialNumber();
		} catch (Exception e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			return getTelephony().getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public String getImei() {
		try {
			return getTelephony().getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public int getScreenWidth() {
		// The screen getters need metrics from init; each one reads the metrics that init stored.
		return mMetrics.widthPixels;
	}

	public int getScreenHeight() {
		return mMetrics.heightPixels;
	}

	public float getScreenDensity() {
		return mMetrics.density;
	}

	public int getScreenDensityDpi() {
		return mMetrics.densityDpi;
	}

	/**
	 * Any failure of the Wi-Fi lookup gives "".
	 */
	public String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}
}
