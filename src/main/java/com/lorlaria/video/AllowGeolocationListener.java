/*
 * Grants geolocation to the stored origin for this request only: retain is false, so WebView asks
 * again next time. A throwing invoke leaves the dialog open.
 */
package com.lorlaria.video;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

final class AllowGeolocationListener implements DialogInterface.OnClickListener {

	final GeolocationPermissions.Callback callback;
	final ChromeClientWrapper owner;
    final String origin;

	AllowGeolocationListener(ChromeClientWrapper owner,
							 GeolocationPermissions.Callback callback,
							 String origin) {
		this.owner = owner;
		this.callback = callback;
		this.origin = origin;
	}

	public final void onClick(DialogInterface dialog, int id) {
		try {
			callback.invoke(origin, true, false);
			dialog.cancel();
		} catch (Throwable th) {
			/* Do nothing */
		}
	}
}
