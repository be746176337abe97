/*
 * Holds a user id and market id in a lazily created singleton; getUserUtil returns null until init
 * runs, and later init calls overwrite both values.
 */
package com.talmevio.util;

public class UserUtil {
	private static UserUtil userUtil = null;
	private int userid = 0;
	private int marketid = 0;
	
	public static void init(int userid,int marketid) {
		if(userUtil == null) {
			userUtil = new UserUtil();
		}
		userUtil.userid = userid;
		userUtil.marketid = marketid;
	}
	
	public int getUserid() {
		return userid;
	}
	
	public int getMarketid() {
		return marketid;
	}
	
	public static UserUtil getUserUtil() {
		return userUtil;
	}
}
