/*
 * Gathers device and app details, reading each one lazily from Android APIs and caching it in the
 * single instance; a blank value is retried on the next getter call. getInstance builds the
 * instance through createInstance. createInstance stores the Context, reads the subscriber ID,
 * fills the other fields up front only when that ID is found, and then reads the screen metrics.
 * loadDeviceUuid produces a UUID that stays the same for the install, kept in a static field and
 * in shared preferences.
 */
package com.lorlaria.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceInfo {
	
	/**
	 * Each cached getter treats null, empty or whitespace as not yet read and fills the field from
	 * Build on first use.
	 */
	public final String getOsVersion() {
		if (isBlank(this.osVersion))
			this.osVersion = Build.VERSION.RELEASE;
		return this.osVersion;
	}
	
	public final String getModel() {
		if (isBlank(this.model))
			this.model = Build.MODEL;
		return this.model;
	}

	public final String getManufacturer() {
		if (isBlank(this.manufacturer))
			this.manufacturer = Build.MANUFACTURER;
		return this.manufacturer;
	}
	
	/**
	 * Falls back to fixed version strings when the package has no versionName or the lookup
	 * throws, including when context is still null; the fallback is then cached like a real value.
	 */
	public final String getAppVersion() {
		if (isBlank(this.appVersion)) {
			try {
				String ver = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
				if (ver != null && ver.length() > 0)
					this.appVersion = ver;
				else
					this.appVersion = "1.0.8";
			} catch (Exception e) {
				this.appVersion = "1.0.6";
			}
		}
		return this.appVersion;
	}
	
	/**
	 * Any exception, such as a missing permission or a null context, is swallowed. The cached
	 * field is returned, and it is an empty string when no ID could be read.
	 */
	public final String getDeviceId() {
		if (isBlank(this.deviceId)) {
			try {
				TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				if (!isBlank(deviceId))
					this.deviceId = deviceId;
			} catch (Exception e) {
				// do nothing.
			}
		}
		return deviceId;
	}
	
	/**
	 * Same pattern as getDeviceId, for the subscriber ID.
	 */
	public final String getSubscriberId() {
		if (isBlank(this.subscriberId)) {
			try {
				TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				String subId = tm.getSubscriberId();
				if(!isBlank(subId))
					this.subscriberId = subId;
			} catch (Exception ex) {
				// do nothing.
			}
		}
		return subscriberId;
	}
	
	/**
	 * Delegates to loadDeviceUuid, whose static value is shared by every instance and caller.
	 */
	public final String getDeviceUuid() {
		if (isBlank(this.deviceUuid))
			this.deviceUuid = DeviceInfo.loadDeviceUuid(this.context);
		return this.deviceUuid;
	}
	
	/**
	 * Stays "0" until refreshDisplayMetrics has read the display.
	 */
	public final String getScreenWidth() {
		return this.screenWidth;
	}
	
	public final String getScreenHeight() {
		return this.screenHeight;
	}
	
	/**
	 * Read fresh on every call, so context must already be set.
	 */
	public final String getMacAddress() {
		WifiManager wifi = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo  wifiInfo =  wifi.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	/**
	 * UUID for the whole process, set once by loadDeviceUuid.
	 */
	protected static String cachedDeviceUuid = null;

	private String osVersion     = "";
	private String appVersion    = "";
	private String subscriberId  = "";
	private String deviceUuid    = "";
	private String deviceId      = "";
	private String model         = "";
	private String manufacturer  = "";
	/**
	 * A value of "0" or blank marks a screen field as unread; see isPlaceholder.
	 */
	private String screenWidth   = "0";
	private String screenHeight  = "0";
	
	private String density = "";
	private String densityDpi = "";

	/**
	 * The first call goes through createInstance. Later calls re-read screen metrics only while
	 * displayMetrics is still null, and never replace the stored Context.
	 */
	public static DeviceInfo getInstance(final Context ctx) {
		
		if (instance == null) {
			return createInstance(ctx);
		} else {
			if (instance.displayMetrics == null)
				instance.refreshDisplayMetrics(ctx);
			return instance;
		}
	}

	/**
	 * Synchronized, so concurrent first calls compute and store one UUID. Sources are tried in
	 * order: a value already saved in prefs, then a name-based UUID from ANDROID_ID unless it is
	 * null or the excluded value, then one from the telephony device ID, then a random UUID. The
	 * result is written back, so later runs reuse it even if its source changes.
	 */
	public static synchronized String loadDeviceUuid(final Context ctx) {

		if (cachedDeviceUuid == null) {
			if (cachedDeviceUuid == null) {
				SharedPreferences sp = ctx.getSharedPreferences(
						"mb_device_id.xml", Context.MODE_PRIVATE);
				String id = sp.getString("mb_device_id", null);
				if (id != null) {
					// Use the ids previously computed and stored in the
					// prefs file
					cachedDeviceUuid = id;
					
				} else {

					final String androidId = Settings.Secure.getString(
							ctx.getContentResolver(),
							Settings.Secure.ANDROID_ID);

					// Use the Android ID unless it's broken, in which case
					// fallback on deviceId,
					// unless it's not available, then fallback on a random
					// number which we store
					// to a prefs file
					try {
						if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
							cachedDeviceUuid = UUID
									.nameUUIDFromBytes(
											androidId.getBytes("utf8"))
									.toString();
						} else {
							final String deviceId = ((TelephonyManager) ctx
									.getSystemService(Context.TELEPHONY_SERVICE))
									.getDeviceId();
							cachedDeviceUuid = deviceId != null ? UUID
									.nameUUIDFromBytes(
											deviceId.getBytes("utf8"))
									.toString() : UUID.randomUUID()
									.toString();
						}
					} catch (UnsupportedEncodingException ex) {
						throw new RuntimeException(ex);
					}

					// Write the value out to the prefs file
					sp.edit()
							.putString("mb_device_id", cachedDeviceUuid)
							.commit();
				}
			}
		}
		return cachedDeviceUuid;
	}

	/**
	 * Reads the default display only while width, height, density or densityDpi is still a
	 * placeholder, so once all four are set, later calls reuse them. For example, a 1080x1920
	 * screen stores "1080" and "1920". Errors such as a null ctx leave the fields as they were.
	 */
	private DisplayMetrics refreshDisplayMetrics(Context ctx) {

		try {
			if (this.displayMetrics == null) {
				this.displayMetrics = new DisplayMetrics();
			}
			if (isPlaceholder(this.screenWidth) || isPlaceholder(this.screenHeight) || 
				isPlaceholder(this.density) || isPlaceholder(this.densityDpi)) {
				
				WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				display.getMetrics(this.displayMetrics);
				this.screenWidth = String.valueOf(this.displayMetrics.widthPixels);
				this.screenHeight = String.valueOf(this.displayMetrics.heightPixels);
				
				this.density = String.valueOf(this.displayMetrics.density);
				this.densityDpi = String.valueOf(this.displayMetrics.densityDpi);
			}
		} catch (Exception e) {
			// do nothing.
		}
		return this.displayMetrics;
	}

	/**
	 * With a null ctx, returns the instance without a Context. The fields are read up front only
	 * when a subscriber ID is obtained; otherwise the getters fill them later. Screen metrics are
	 * read in both cases.
	 */
	private static DeviceInfo createInstance(final Context ctx) {
		if (instance == null)
			instance = new DeviceInfo();
		if (ctx == null)
			return instance;

		instance.context = ctx;

		if (isBlank(instance.subscriberId)) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				String subId = tm.getSubscriberId();
				if (!isBlank(subId)) {
					instance.subscriberId = subId;
					instance.context = ctx;
					instance.getDeviceId();
					instance.getDeviceUuid();
					instance.getAppVersion();
					instance.getOsVersion();
					instance.getModel();
					instance.getManufacturer();
				}
			} catch (Exception ex) {
				// do nothing.
			}
		}

		instance.refreshDisplayMetrics(ctx);
		return instance;
	}

	/**
	 * True for null or whitespace-only strings.
	 */
	private static boolean isBlank(String str) {
		return ((str != null) ? "".equals(str.trim()) : true);
	}

	/**
	 * Like isBlank, but also treats "0" as unset, matching the initial screen values.
	 */
	private static boolean isPlaceholder(String str) {
		return ((str == null) || "".equals(str.trim()) || "0".equals(str.trim()));
	}

	private static DeviceInfo instance = null;
	private Context context = null;

	private DisplayMetrics displayMetrics = null;

}
