/*
 * A WebChromeClient base that guards JavaScript dialogs and forwards page progress and titles to a
 * second client held by the BrowserState owner. Each JS dialog hook first checks
 * owner.getActivity(). With no activity, it cancels the pending result and returns true, so
 * WebView shows no dialog and the script continues. Otherwise it defers to the platform default,
 * and if that throws, it cancels the result and still returns true. Failures in the owner checks
 * and delegations are swallowed rather than passed to WebView.
 */
package com.lorlaria.video;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ChromeClientWrapper extends WebChromeClient {

    protected BrowserState owner;

    ChromeClientWrapper(BrowserState owner) {
        this.owner = owner;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        boolean retValue = true;
        try {
            // A null owner makes this check throw, and the catch then falls through to the default
            // handling below.
            if (owner.getActivity() == null) {
                result.cancel();
                return retValue;
            }
        } catch (Throwable ex) {
            /* Do nothing */
        }

        try {
            retValue = super.onJsAlert(view, url, message, result);
        } catch (Throwable th) {
            try {
                result.cancel();
            } catch (Throwable tex) { /* Do nothing */ }
        }

        return retValue;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        boolean retValue = true;
        try {
            if (owner.getActivity() == null) {
                result.cancel();
                return retValue;
            }
        } catch (Throwable ex) { /* Do nothing */ }

        try {
            retValue = super.onJsConfirm(view, url, message, result);
        } catch (Throwable th) {
            try {
                result.cancel();
            } catch (Throwable tex) { /* Do nothing */ }
        }

        return retValue;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean retValue = true;
        try {
            if (owner.getActivity() == null) {
                // Unlike in the alert and confirm hooks, this cancel has its own try, so a failing
                // cancel still returns true.
                try {
                    result.cancel();
                } catch (Throwable tex) { /* Do nothing */ }
                return retValue;
            }
        } catch (Throwable ex1) { /* Do nothing */ }

        try {
            retValue = super.onJsPrompt(view, url, message, defaultValue, result);
        } catch (Throwable th) {
            try {
                result.cancel();
            } catch (Throwable tex) { /* Do nothing */ }
        }

        return retValue;
    }

    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        try {
            // Both the owner and its client are checked on every call, since either may be absent.
            if (owner != null && owner.getChromeClient() != null) {
                owner.getChromeClient().onProgressChanged(webView, progress);
            }
        } catch (Throwable th) { /* Do nothing */ }
    }

    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        try {
            if (owner != null && owner.getChromeClient() != null) {
                owner.getChromeClient().onReceivedTitle(webView, title);
            }
        } catch (Throwable th) { /* Do nothing */ }
    }
}
