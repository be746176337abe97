/*
 * Grants geolocation to the stored origin and asks WebView to remember the answer (retain true),
 * then closes the dialog. If invoke throws, the error is swallowed and the dialog stays open.
 */
package com.lorlaria.video;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

final class AllowAlwaysGeolocationListener implements DialogInterface.OnClickListener {

    final GeolocationPermissions.Callback callback;
    final String origin;
	final ChromeClientWrapper owner;

	AllowAlwaysGeolocationListener(ChromeClientWrapper owner,
								   GeolocationPermissions.Callback callback,
								   String origin) {
		this.owner = owner;
		this.callback = callback;
		this.origin = origin;
	}

	public final void onClick(DialogInterface dialog, int id) {
		try {
			callback.invoke(origin, true, true);
			dialog.cancel();
		} catch (Throwable th) {
			/* Do nothing */
		}
	}
}
