/*
 * Gives bridge handlers the hosting activity; an implementation may return null.
 */
package com.lorlaria.video.bridge;

import android.app.Activity;

public interface HostContext {

    Activity getActivity();
}
