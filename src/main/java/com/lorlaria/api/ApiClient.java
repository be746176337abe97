/*
 * Builds a signed GET request from the collected parameters, fetches it through ResponseCache,
 * verifies the response signature and returns response_params. The signature is the MD5 hex of
 * "GET", each key=value in sorted key order, and the app secret, or the signer's default secret
 * when none was given. The outcome passes through ApiResultHandler, which copies the code and
 * result back into this object, and a non-zero code becomes an ApiException thrown through
 * sneakyThrow.
 */
package com.lorlaria.api;

import com.lorlaria.sdk.net.ResponseCache;
import com.lorlaria.sdk.net.ConfigStore;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
	private ResponseCache responseCache;
	private ConfigStore configStore;

	public ApiClient() {
		init();
	}

	public ApiClient(String appSecret) {
		init();
		this.appSecret = appSecret;
	}

	private void init() {
		params = new HashMap();
		responseCache = new ResponseCache();
		configStore = new ConfigStore();
	}

	/**
	 * Null keys or values are dropped; a later put with the same key replaces the earlier value.
	 */
	public final void put(String key, String value) {
		if (key != null && value != null)
			params.put(key, value);
	}

	public final void put(String key, int value) {
		if (key != null)
			params.put(key, Integer.toString(value));
	}

	public final JSONObject request(String baseUrl) {
		// Reset first, because ApiResultHandler writes into these fields during this call.
		result = null;
		errorCode = 0;
		errorMessage = "";
		RequestSigner signer = RequestSigner.getInstance();
		this.params.remove("sign"); // a previous request's signature is not signed again
		// Create signature.
		StringBuilder signSource = new StringBuilder();
		signSource.append("GET");
		Object[] signKeys = this.params.keySet().toArray();
		Arrays.sort(signKeys);
		for (Object key : signKeys) {
			signSource.append(key).append("=")
					.append((String) this.params.get(key));
		}
		if (appSecret.length() == 0)
			signSource.append(signer.defaultSecret);
		else
			signSource.append(appSecret);
		String sign = RequestSigner.md5Hex(signSource.toString());
		this.put("sign", sign);
		// Append request parameters.
		StringBuilder query = new StringBuilder();
		Object[] keys = this.params.keySet().toArray();
		Arrays.sort(keys);
		// The query uses the same sorted order and now includes sign, URL-encoding only the
		// values. For example, params b=2 and a="x y" give ?a=x+y&b=2&sign=....
		for (Object key : keys) {
			if (query.length() > 0)
				query.append("&");
			else
				query.append("?");
			query.append(key).append("=")
					.append(URLEncoder.encode((String) this.params.get(key)));
		}
		// Now build final request string
		String requestString = baseUrl + query;
		// Obtain responding data.
		String resultData = responseCache.get(requestString);
		// Verify data returned and handle the errors.
		ApiCallback callback = new ApiResultHandler(this);
		JSONObject responseParams = null;
		String requestId = "";
		// 30600 is the default, so a missing or empty response and any JSON error end as Internal
		// Server Error.
		int code = 30600;
		if (resultData != null && resultData.length() != 0) {
			try {
				JSONObject response = new JSONObject(resultData);
				// The sign must equal the MD5 of the params' JSON text plus the same secret,
				// compared case-insensitively; otherwise the params are dropped with 30603. A
				// response without response_params passes on its error_code and request_id
				// instead.
				if (!response.isNull("response_params")) {
					responseParams = response.getJSONObject("response_params");
					// The signature is read, recomputed and compared.
					String responseSign = response.getString("sign");
					StringBuilder verifySource = new StringBuilder();
					verifySource.append(responseParams.toString());
					if (this.appSecret.length() == 0)
						verifySource.append(signer.defaultSecret);
					else
						verifySource.append(this.appSecret);
					String expectedSign = RequestSigner.md5Hex(verifySource.toString());
					if (expectedSign != null && expectedSign.equalsIgnoreCase(responseSign)) {
						code = 0;
					} else {
						responseParams = null;
						code = 30603;
					}
				} else {
					if (!response.isNull("error_code"))
						code = response.getInt("error_code");
					if (!response.isNull("request_id"))
						requestId = response.getString("request_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				requestId = "";
				code = 30600;
			}
		}
		// requestId arrives in the handler's errorMessage slot, and result is set only for code 0.
		callback.onResponse(code, requestId, responseParams);
		// Errors are used to throw according exceptions.
		if (errorCode != 0) {
			String errMsg = null;
			switch (errorCode) {
			case 30600:
				errMsg = "Internal Server Error";
				break;
			case 30601:
				errMsg = "Method Not Allowed";
				break;
			case 30602:
				errMsg = "Request Params Not Valid";
				break;
			case 30603:
				errMsg = "Authentication Failed";
				break;
			default:
				errMsg = "Server Error";
				break;
			}
			throw sneakyThrow(new ApiException(errMsg));
		}
		// Return only the content within 'response_params'
		return this.result;
	}

	// Rethrows any throwable without a checked-exception declaration.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original exception propagates unchanged; the
		// return type only lets callers write throw.
		throw (T) thrown;
	}

	JSONObject result = null;
	int errorCode = 0;
	String errorMessage = "";
	/**
	 * Maps String keys to String values.
	 */
	protected HashMap params;
	private String appSecret = "";
}
