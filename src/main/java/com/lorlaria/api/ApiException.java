/*
 * A checked exception whose message is the only detail it carries.
 */
package com.lorlaria.api;

/**
 * ApiClient.request 在服务器返回错误码时抛出，消息为错误码的说明。
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
