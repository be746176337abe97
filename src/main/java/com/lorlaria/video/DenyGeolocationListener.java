/*
 * Refuses geolocation for the stored origin without retaining the choice, so the page can ask
 * again later. The dialog closes only if invoke returns normally, because any throw is swallowed
 * before cancel runs.
 */
package com.lorlaria.video;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

final class DenyGeolocationListener implements DialogInterface.OnClickListener {
    final GeolocationPermissions.Callback callback;
    final String origin;
    final ChromeClientWrapper owner;

    DenyGeolocationListener(ChromeClientWrapper owner,
							GeolocationPermissions.Callback callback,
							String origin) {
		this.owner = owner;
		this.callback = callback;
        this.origin = origin;
    }

    public final void onClick(DialogInterface dialog, int id) {
        try {
            callback.invoke(origin, false, false);
            dialog.cancel();
        } catch (Throwable th) {
            /* Do nothing */
        }
    }
}
