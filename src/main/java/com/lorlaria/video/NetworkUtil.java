/*
 * Static helpers over ConnectivityManager's active network: an availability check, a numeric
 * network-type code and a short network name. Each lookup goes through getActiveNetworkInfo, which
 * returns null on any failure. The guarded parts fall back to false, -1 or "" instead of throwing.
 */
package com.lorlaria.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorlaria.video.util2.PermissionUtils;

public final class NetworkUtil {

    /**
     * True only when INTERNET is granted and isConnected agrees.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;

        if (PermissionUtils.hasPermission(context, "android.permission.INTERNET")) {
            result = isConnected(context);
        }

        return result;
    }

    /**
     * Returns the type of the active network.
     *
     * @param context execution context
     * @return 100 for Wi-Fi, 101 to 103 for mobile networks by generation, -1 if none
     */
    public static int getNetworkType(Context context) {

        // -1 remains when there is no usable network, the mobile subtype is UNKNOWN, or the type
        // is neither mobile nor Wi-Fi.
        int result = -1;

        // The results of these three checks are not used; the lookup below proceeds whether or not
        // they pass.
        PermissionUtils.hasPermission(context, "android.permission.INTERNET");
        PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        PermissionUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE");

        try {
            NetworkInfo ni = getActiveNetworkInfo(context);

            if (ni == null || !ni.isAvailable()) {
                // no usable network
            } else {
                switch (ni.getType()) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        try {
                            switch (ni.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN: {
                                    result = 101;      // 2G
                                    break;
                                }
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP: {
                                    result = 102; // 3G
                                    break;
                                }
                                case TelephonyManager.NETWORK_TYPE_LTE: {
                                    result = 103; // 4G
                                    break;
                                }
                                // UNKNOWN keeps -1, while any subtype not listed above counts as
                                // 3G (102); NETWORK_TYPE_NR, for instance, maps to 102.
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    break;
                                default:
                                    result = 102;
                                    break;
                            }
                        } catch (Exception e) {
                            // A failure while reading the subtype is also reported as 3G.
                            result = 102;
                        }
                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI:
                        result = 100;    // wifi
                        break;
                    default: {
                    }
                }
            }
        } catch (Throwable t) {
        }

        return result;
    }

    /**
     * For mobile networks, returns the extra info trimmed, lowercased and cut to 25 characters, so
     * a 30-character value keeps its first 25. Wi-Fi gives "wifi". Any other case, or a missing
     * ACCESS_NETWORK_STATE permission, gives "".
     */
    public static String getNetworkName(Context context) {
        String result = "";
        try {
            if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                NetworkInfo ni = getActiveNetworkInfo(context);
                if (ni == null || !ni.isAvailable()) {
                    // no usable network
                } else {
                    switch (ni.getType()) {
                        case ConnectivityManager.TYPE_MOBILE: {
                            String s = ni.getExtraInfo();
                            if (s != null) {
                                // toLowerCase uses the default locale, so the result can vary with
                                // device language.
                                result = s.trim().toLowerCase();
                                if (result.length() > 25) {
                                    result = result.substring(0, 25);
                                }
                            }
                            break;
                        }
                        case ConnectivityManager.TYPE_WIFI: {
                            result = "wifi";
                            break;
                        }
                        default: {
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Indicates whether there is an available active connection.
     *
     * @param context execution context
     * @return true if connected, false otherwise
     */
    private static boolean isConnected(Context context) {
        // Without ACCESS_NETWORK_STATE the state cannot be queried, and result is set to true
        // instead of false.
        boolean result = false;

        if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            try {
                NetworkInfo ni = getActiveNetworkInfo(context);
                if ((ni != null) && (ni.isAvailable())) {
                    result = true;
                }
            } catch (Throwable t) {
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * A null context, a missing service or a thrown SecurityException all give null, which callers
     * read as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable t) {
        }
        return null;
    }

}
