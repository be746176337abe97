package com.sdks.adv;

import android.content.Context;

public class BirdSDK {

    public static void attachBaseContext(Context context) {
    }
}
