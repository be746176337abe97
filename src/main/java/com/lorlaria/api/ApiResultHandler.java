/*
 * Writes the outcome of one ApiClient.request back into that client: the code and message always,
 * and response_params as the result only when the code is 0, leaving result null otherwise.
 */
package com.lorlaria.api;

import org.json.JSONObject;

/**
 * API返回结果默认处理类。
 * 
 */
final class ApiResultHandler implements ApiCallback {

	/**
	 * 构造函数需要提供调用此功能的 ApiClient 对象。
	 * 
	 * @param client
	 *            调用此功能的APIClient对象
	 */
	ApiResultHandler(ApiClient client) {
		this.owner = client;
	}

	@Override
	final public void onResponse(int errorCode, String errorMessage,
			final JSONObject response_params) {

		this.owner.errorCode = errorCode;
		this.owner.errorMessage = errorMessage;

		if (this.owner.errorCode == 0)
			this.owner.result = response_params;

	}

	final ApiClient owner;
}
