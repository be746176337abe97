package com.lorlaria;

/**
 * Result of init or of showing an advert: code 0 is success.
 */
public interface TvAdvertListen {

	void OnResult(int code, String info);
}
