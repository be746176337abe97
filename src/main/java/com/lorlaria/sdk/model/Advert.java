package com.lorlaria.sdk.model;

/**
 * One advert of the cache list. Type 0 pause (spot), 1 splash, 2 and 3 rewarded video. The media
 * file is "resource", the page package "zipurl"; valid is in seconds. The same advert is known to
 * the player by advert id, media url and package url, and its visited flag is the complete flag
 * the play callbacks read. checkMode, detailMode and skipFlag come in no JSON key, so they stay 0.
 */
public final class Advert {

	public final int getAid() {
		return this.aid;
	}

	public final void setAid(int aid) {
		this.aid = aid;
	}

	public final int getAdvertId() {
		return this.aid;
	}

	public final int getType() {
		return this.type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getProductType() {
		return this.productType;
	}

	public final void setProductType(int productType) {
		this.productType = productType;
	}

	public final int getInteraction() {
		return this.interaction;
	}

	public final void setInteraction(int interaction) {
		this.interaction = interaction;
	}

	public final int getShowMode() {
		return this.showMode;
	}

	public final void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	public final int getValid() {
		return this.valid;
	}

	public final void setValid(int valid) {
		this.valid = valid;
	}

	public final String getResource() {
		return this.resource;
	}

	public final void setResource(String resource) {
		this.resource = resource;
	}

	public final String getMediaUrl() {
		return this.resource;
	}

	public final String getZipUrl() {
		return this.zipUrl;
	}

	public final void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public final String getPackageUrl() {
		return this.zipUrl;
	}

	public final String getParam() {
		return this.param;
	}

	public final void setParam(String param) {
		this.param = param;
	}

	public final int getShowTime() {
		return this.showTime;
	}

	public final void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getWeight() {
		return this.weight;
	}

	public final void setWeight(int weight) {
		this.weight = weight;
	}

	public final AppInfo getAppInfo() {
		return this.appInfo;
	}

	public final void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public final void setVisited(boolean visited) {
		this.visited = visited;
	}

	public final boolean isComplete() {
		return this.visited;
	}

	public final void setComplete(boolean complete) {
		this.visited = complete;
	}

	public final int getCheckMode() {
		return this.checkMode;
	}

	public final int getDetailMode() {
		return this.detailMode;
	}

	public final int getSkipFlag() {
		return this.skipFlag;
	}

	private int aid;
	private int type;
	private int productType;
	private int interaction;
	private int showMode;
	private int valid;
	private String resource;
	private String zipUrl;
	private String param;
	private int showTime;
	private int priority;
	private int weight;
	private AppInfo appInfo;
	private boolean visited;
	private int checkMode;
	private int detailMode;
	private int skipFlag;
}
