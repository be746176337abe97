package com.lorlaria.api;

import org.json.JSONObject;

/**
 * 接收 ApiClient 一次请求的结果：code 为 0 时 response_params 为服务器签名的返回内容。
 */
public interface ApiCallback {

	void onResponse(int errorCode, String errorMessage, JSONObject response_params);
}
