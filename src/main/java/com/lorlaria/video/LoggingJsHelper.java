/*
 * JsHelper subclass that logs each incoming JavaScript call with its code, call id and argument
 * before delegating. It also maps numeric handler ids to bridge handler instances. The log-level
 * overrides pass straight through to the superclass.
 */
package com.lorlaria.video;

import android.util.Log;

import com.lorlaria.video.bridge.BridgeHandler;
import com.lorlaria.video.bridge.Callback;
import com.lorlaria.video.bridge.CheckStatusHandler;
import com.lorlaria.video.bridge.ConfigBase;
import com.lorlaria.video.bridge.FinishHandler;
import com.lorlaria.video.bridge.HostContext;
import com.lorlaria.video.bridge.ReadyHandler;
import com.lorlaria.video.bridge.ReservedHandler;
import com.lorlaria.video.bridge.RunCallbackHandler;
import com.lorlaria.video.bridge.SubmitHandler;

public final class LoggingJsHelper extends JsHelper {

    public LoggingJsHelper(HostContext hostContext,
                           Callback callback,
                           ConfigBase configBase) {
        super(hostContext, callback, configBase);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final String handleCall(
            final int code,
            final int callId,
            final String argument) {
        // Every call is logged at error level under the tag JSHelper, including the raw argument
        // text.
        Log.e("JSHelper", "js call(" + code + "," + callId + "," + argument + ")");
        return super.handleCall(code, callId, argument);
    }

    /**
     * This and the other log overrides only delegate, so their behaviour is entirely the
     * superclass's.
     */
    @SuppressWarnings("javadoc")
    @Override
    public final boolean logE(final String message) {
        return super.logE(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logW(final String message) {
        return super.logW(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logI(final String message) {
        return super.logI(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logD(final String message) {
        return super.logD(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logDd(final String message) {
        return super.logDd(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logDi(final String message) {
        return super.logDi(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logDw(final String message) {
        return super.logDw(message);
    }

    @SuppressWarnings("javadoc")
    @Override
    public final boolean logDe(final String message) {
        return super.logDe(message);
    }

    /**
     * Mapping: 0 gives CheckStatusHandler, 1 ReadyHandler, 5 RunCallbackHandler, 10 SubmitHandler
     * and 12 FinishHandler, while 3, 4, 7 and 9 each give a ReservedHandler. A new instance is
     * made per call.
     */
    @Override
    final BridgeHandler createHandler(int id) {
        BridgeHandler h = null;
        try {
            switch (id) {
                case 0x03: {
                    h = new ReservedHandler();
                    break;
                }

                case 0x09: {
                    h = new ReservedHandler();
                    break;
                }

                case 0x04: {
                    h = new ReservedHandler();
                    break;
                }
                case 0x07: {
                    h = new ReservedHandler();
                    break;
                }

                case 0x01: {
                    h = new ReadyHandler();
                    break;
                }

                case 0x05: {
                    h = new RunCallbackHandler();
                    break;
                }

                case 0x00: {
                    h = new CheckStatusHandler();
                    break;
                }

                case 0x0a: {
                    h = new SubmitHandler();
                    break;
                }

                case 0x0c: {
                    h = new FinishHandler();
                    break;
                }

                // Unlisted ids such as 2, 6, 8 or 11 fall through and return null, as does any
                // Throwable during construction, so callers must handle null.
                default:
                    break;
            }
        } catch (Throwable t) {
        }

        return h;
    }

}
