package com.lorlaria.video.bridge;

import android.app.Activity;
import android.content.Context;

/**
 * The activity is the context itself when that is an Activity; an application context gives none.
 */
public final class DefaultHostContext implements HostContext {

    private final Context context;

    public DefaultHostContext(Context context, Callback callback, ViewConfig config) {
        this.context = context;
    }

    @Override
    public final Activity getActivity() {
        return this.context instanceof Activity ? (Activity) this.context : null;
    }
}
