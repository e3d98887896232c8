/*
 * Mutable holder that XmlDataParser fills through the setters and that tests and the app read back
 * through the getters; fields start null and accept any value without checks.
 */
package com.midevex.parachutelivewallpaper;

import android.graphics.Bitmap;

/**
 * One promoted app of the list that XmlDataParser loads: its name, icon and address.
 */
public class App {
	String appName;
	Bitmap image;
	String appUrl;

	public void setAppName(String mAppName) {
		this.appName = mAppName;
	}
	public String getAppName() {
		return appName;
	}

	public void setImage(Bitmap mImage) {
		this.image = mImage;
	}
	public Bitmap getImage() {
		return image;
	}

	public void setAppUrl(String mAppUrl) {
		this.appUrl = mAppUrl;
	}
	public String getAppUrl() {
		return appUrl;
	}
}
