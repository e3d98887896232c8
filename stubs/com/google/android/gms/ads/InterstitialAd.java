// Stand-in for the ad service's full-screen ad: there is no ad network here, so an ad is loaded as
// soon as it is asked for, and showing it reports at once that it was closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private boolean loaded;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		// The library calls onAdOpened before onAdClosed; this stub calls only onAdClosed.
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
