package com.lorlaria.video.bridge;

import com.lorlaria.video.JsCallback;
import com.lorlaria.video.util.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge call 10: param is {"url":...,"data":...}; the data is posted to the url in the page view.
 * A param that is not such an object gives no result.
 */
public final class SubmitHandler extends BaseHandler {

    @Override
    public final String handle(HostContext host, Callback callback, String param) {
        try {
            JSONObject form = new JSONObject(param);
            byte[] data = StreamUtil.toUtf8Bytes(form.optString("data"));
            return buildResultString(((JsCallback) callback).postUrl(form.getString("url"), data));
        } catch (JSONException e) {
            return null;
        }
    }
}
