/*
 * A plain mutable holder of four strings, each with a getter and a setter and no checks. A field
 * that is never set stays null, so code reading an advert's app details must allow for null.
 */
package com.lorlaria.sdk.model;

/**
 * The advertised application, from an advert's "appInfo" (icon, name, info, image).
 */
public final class AppInfo {

	public final String getIcon() {
		return this.icon;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getInfo() {
		return this.info;
	}

	public final void setInfo(String info) {
		this.info = info;
	}

	public final String getImage() {
		return this.image;
	}

	public final void setImage(String image) {
		this.image = image;
	}

	private String icon;
	private String name;
	private String info;
	private String image;
}
