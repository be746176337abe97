/*
 * Checks whether the caller or this app holds a permission.
 */
package com.lorlaria.video.util2;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {

        try {

            // Only an explicit denial returns false; if the check throws, for example on a null
            // context, the permission is reported as held.
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {

                return false;
            }
        } catch (Throwable beWarned) {
            // SWALLOWED
        }

        return true;
    }
}
