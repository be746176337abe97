/*
 * Joins the app to plug-in SDK classes, meta-data values, a bundled properties file, the advert
 * library and the charge service. init must run first, because it keeps the context that
 * callSdkMethod uses to read the SDK_CLASSES list. callSdkMethod calls a named static method by
 * reflection on each listed class, and callAllSdkInit and runPlugin are the two calls made that
 * way.
 */
package com.talmevio.library.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlaria.TvAdvert;
import com.lorlaria.TvAdvertListen;

import com.talmevio.charge.ChargeDangbeiVideoPay;
import com.talmevio.guesssound.PaymentDialog;
import com.talmevio.library.charge.ChargePayCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkHelper {

    private static final String CONFIG_FILE = "sdk_config.properties";

    /**
     * Set by init; callSdkMethod reads SDK_CLASSES through it.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        TvAdvert.getInstance().init(context, getMetaValue(context, "AD_APP_KEY"), getMetaValue(context, "UMENG_CHANNEL"),
                new TvAdvertListen() {
                    @Override
                    public void OnResult(int code, String info) {
                        Log.i("SdkHelper", "advert init: " + code + " " + info);
                    }
                });
    }

    public static String getMetaValue(Context context, String metaKey) {
        return PaymentDialog.getMetaValue(context, metaKey);
    }

    public static String getConfigValueString(Context context, String key) {
        // The properties file is loaded afresh on every call; a read failure gives null, as does a
        // key missing from the file.
        Properties config = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            config.load(in);
            in.close();
        } catch (IOException e) {
            return null;
        }
        return config.getProperty(key);
    }

    public static Object callMethod(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
        // Passing a null receiver means only static methods can be called.
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }

    /**
     * Calls the static method on each class that meta-data SDK_CLASSES lists (comma separated).
     */
    public static void callSdkMethod(String methodName, Class<?>[] types, Object[] args, boolean mustExist) throws NoSuchMethodException {
        boolean called = false;
        String classes = getMetaValue(sContext, "SDK_CLASSES");
        if (classes != null) {
            // Each name is trimmed, so "a.A, b.B" works. A class that lacks the method is skipped
            // without a log, and any other failure is printed. In either case that class does not
            // count as called.
            for (String className : classes.split(",")) {
                try {
                    callMethod(className.trim(), methodName, types, args);
                    called = true;
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Throws only when mustExist is set and not one class ran the method, e.g. an empty or
        // missing SDK_CLASSES list.
        if (!called && mustExist) {
            throw new NoSuchMethodException(methodName);
        }
    }

    public static void callAllSdkInit(Activity activity) {
        try {
            callSdkMethod("init", new Class[] {Activity.class}, new Object[] {activity}, false);
        } catch (NoSuchMethodException e) {
        }
    }

    public static void runPlugin(Activity activity) {
        try {
            callSdkMethod("runPlugin", new Class[] {Activity.class}, new Object[] {activity}, false);
        } catch (NoSuchMethodException e) {
        }
    }

    public static void chargePay(Activity activity, String chargeId, boolean confirm, ChargePayCallback callback) {
        ChargeDangbeiVideoPay.pay(activity, chargeId, callback);
    }

    public static void showAdvSplash(final Activity activity, Object param, final Class<?> nextActivity) {
        TvAdvert.getInstance().showSplashAdvert(activity, new TvAdvertListen() {
            @Override
            public void OnResult(int code, String info) {
                Log.i("SdkHelper", "splash advert: " + code + " " + info);
                // The next activity starts whatever result code the splash advert gives, and the
                // splash activity then finishes.
                activity.startActivity(new Intent(activity, nextActivity));
                activity.finish();
            }
        });
    }

    public static void showAdv(Activity activity) {
        TvAdvert.getInstance().showSpotAdvert(activity, null);
    }
}
