/*
 * Acts as the object handed to page JavaScript. handleCall sends a numbered request to a handler,
 * taken from the subclass or from the optional config, and returns a result code string instead of
 * throwing. The log methods and getParam are further entry points that swallow their own failures.
 * SdkWebView builds a subclass instance, calls setWebBrowser with itself, and may expose it to
 * page script.
 */
package com.lorlaria.video;

import android.util.Log;

import com.lorlaria.sdk.model.Advert;
import com.lorlaria.video.bridge.BaseHandler;
import com.lorlaria.video.bridge.BridgeHandler;
import com.lorlaria.video.bridge.Callback;
import com.lorlaria.video.bridge.ConfigBase;
import com.lorlaria.video.bridge.HostContext;

public abstract class JsHelper {
    private HostContext hostContext;
    private Callback callback;
    private ConfigBase config;
    /**
     * Set through setWebBrowser and null until then. It is passed as the reporter to BaseHandler
     * instances.
     */
    private SdkWebView webBrowser;
    //前端层JavaScript基础操作函数列表

    public JsHelper(HostContext hostContext, Callback callback, ConfigBase config) {
        this.hostContext = hostContext;
        this.callback = callback;
        this.config = config;
    }

    /**
     * Type 0 asks the subclass for the handler with the given id, type 100 gets no handler, and
     * any other type goes to the config only if the config enables it. With no handler the result
     * is code 4. A thrown error or a null result becomes code 3. For example, type 7 with a null
     * config yields code 4.
     */
    public String handleCall(int type, int id, String param) {
        String result = null;
        try {
            BridgeHandler handler = null;
            switch (type) {
                case 0:
                    handler = createHandler(id);
                    break;
                case 100:
                    break;
                default:
                    if (this.config != null && this.config.isEnabled(type)) {
                        handler = config.createHandler(type, id);
                    }
                    break;
            }
            if (handler == null) {
                result = BaseHandler.buildResultString(4);
            } else {
                try {
                    // Failures while setting the reporter are swallowed, so they cannot stop the
                    // handler from running.
                    if (handler instanceof BaseHandler && this.webBrowser != null) {
                        ((BaseHandler) handler).setReporter(this.webBrowser);
                    }
                } catch (Throwable ignored) {
                }
                result = handler.handle(hostContext, callback, param);
            }
        } catch (Throwable ignored) {
        }
        if (result == null) {
            result = BaseHandler.buildResultString(3);
        }
        return result;
    }

    /**
     * These four log entry points do nothing and report success.
     */
    public boolean logDd(String param) {
        return true;
    }

    public boolean logDe(String param) {
        return true;
    }

    public boolean logDi(String param) {
        return true;
    }

    public boolean logDw(String param) {
        return true;
    }

    /**
     * Returns true only when the DebugTrace call completes without throwing. logW, logI and logD
     * follow the same pattern.
     */
    public boolean logE(String param) {
        boolean succeeded = false;
        try {
            DebugTrace.traceT();
            succeeded = true;
        } catch (Throwable ignored) {
        }
        return succeeded;
    }

    public boolean logW(String param) {
        boolean succeeded = false;
        try {
            DebugTrace.traceS();
            succeeded = true;
        } catch (Throwable ignored) {
        }
        return succeeded;
    }

    public boolean logI(String param) {
        boolean succeeded = false;
        try {
            DebugTrace.traceU();
            succeeded = true;
        } catch (Throwable ignored) {
        }
        return succeeded;
    }

    public boolean logD(String param) {
        boolean succeeded = false;
        try {
            DebugTrace.traceV();
            succeeded = true;
        } catch (Throwable ignored) {
        }
        return succeeded;
    }

    public String getParam() {
        String result = "";
        try {
            // Any failure gives the empty string. That includes the NullPointerException raised
            // when there is no current advert.
            Advert advert = AdManager.getInstance().getCurrentAdvert();
            Log.e("tag", "getParam:" + advert.getParam());
            result = advert.getParam();
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    abstract BridgeHandler createHandler(int id);

    public void setWebBrowser(SdkWebView webBrowser) {
        this.webBrowser = webBrowser;
    }
}
