package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stands for Umeng's analytics agent: it keeps the event ids it is given and sends nothing.
public class MobclickAgent {

    public static final List<String> EVENTS = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
