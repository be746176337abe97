package com.lorlaria.sdk.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's settings in the application's meta-data.
 */
public final class ConfigStore {

	/**
	 * The ad server's address, meta-data AD_SERVER_URL, ending in "/": the request paths are
	 * appended to it. Null when the application does not set it.
	 */
	public static String getServerUrl(Context ctx) {
		String url = null;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				url = ai.metaData.getString("AD_SERVER_URL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return url;
	}
}
