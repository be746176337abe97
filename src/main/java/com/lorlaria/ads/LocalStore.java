/*
 * Wraps a private shared-preferences file. The constructor reads every value once into fields,
 * getters return those fields, and each setter updates its field and commits to disk, so reads
 * never touch storage after construction. Keys never written default to empty strings or zero.
 */
package com.lorlaria.ads;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalStore {
	/**
	 * The first Context wins, and the instance lasts for the whole process.
	 */
	public static LocalStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new LocalStore(ctx);
		}
		return instance;
	}
	
	private LocalStore(Context ctx) {
		this.context = ctx;
		this.prefs = this.context.getSharedPreferences("mb_local.xml", Context.MODE_PRIVATE);
		
		this.deviceId = this.prefs.getString("deviceid", "");
		this.cachedAdvJson = this.prefs.getString("cacheAdv", "");
		this.cacheTime = this.prefs.getLong("cacheTimeTick", 0);
		this.initCode = this.prefs.getInt("initCode", 0);
		this.initInfo = this.prefs.getString("initInfo", "");
	}
	
	public final String getDeviceId() {
		return this.deviceId;
	}
	
	public final void setDeviceId(String id) {
		this.deviceId = id;
		this.prefs.edit().putString("deviceid", this.deviceId).commit();
	}
	
	public final String getCachedAdv() {
		return this.cachedAdvJson;
	}
	
	/**
	 * commit writes synchronously, so a saved advert list is on disk before this returns.
	 */
	public final void setCachedAdv(String json) {
		this.cachedAdvJson = json;
		this.prefs.edit().putString("cacheAdv", this.cachedAdvJson).commit();
	}
	
	public final long getCacheTime() {
		return this.cacheTime;
	}
	
	public final void setCacheTime(long tick) {
		this.cacheTime = tick;
		this.prefs.edit().putLong("cacheTimeTick", this.cacheTime).commit();
	}
	
	public final int getInitCode() {
		return this.initCode;
	}
	
	public final void setInitCode(int code) {
		this.initCode = code;
		this.prefs.edit().putInt("initCode", this.initCode).commit();
	}
	
	public final String getInitInfo() {
		return this.initInfo;
	}
	
	public final void setInitInfo(String info) {
		this.initInfo = info;
		this.prefs.edit().putString("initInfo", this.initInfo).commit();
	}

	static LocalStore instance = null;
	
	SharedPreferences prefs;
	
	Context context;
	
	String deviceId;
	String cachedAdvJson;
	long cacheTime;
	int initCode;
	String initInfo;
}
