package com.umeng.analytics.game;

import java.util.ArrayList;
import java.util.List;

// Stands for Umeng's game analytics agent: it keeps the events it is given as "id=value" and sends nothing.
public class UMGameAgent {

    public static final List<String> EVENTS = new ArrayList<String>();

    public static void onEvent(String eventId, String value) {
        EVENTS.add(eventId + "=" + value);
    }
}
