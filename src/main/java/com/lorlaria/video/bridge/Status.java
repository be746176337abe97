/*
 * Result of Callback.execute; its one constant, UNSUPPORT, marks an unsupported call.
 */
package com.lorlaria.video.bridge;

public enum Status {
    UNSUPPORT
}
