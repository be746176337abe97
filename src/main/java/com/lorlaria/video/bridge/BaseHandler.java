package com.lorlaria.video.bridge;

import com.lorlaria.video.SdkWebView;

/**
 * Results go back to the page as {"code":N}: 0 done or true, 1 false, 2 not supported by the
 * host, 3 error or no result, 4 no handler for the call. A handler that does not override handle
 * answers 2.
 */
public abstract class BaseHandler implements BridgeHandler {

    protected SdkWebView reporter;

    public static String buildResultString(int code) {
        return "{\"code\":" + code + "}";
    }

    static String buildResultString(boolean result) {
        return buildResultString(result ? 0 : 1);
    }

    public final void setReporter(SdkWebView reporter) {
        this.reporter = reporter;
    }

    @Override
    public String handle(HostContext host, Callback callback, String param) {
        return buildResultString(2);
    }
}
