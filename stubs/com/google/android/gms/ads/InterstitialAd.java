/*
 * Stand-in for the AdMob SDK's interstitial ad (com.google.android.gms.ads), which no registry
 * serves: ads are not rebuilt here. Only the members the app calls. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: its listener is told so.
 */
public final class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always fails with no fill; the SDK requests an interstitial.
	 */
	public void loadAd(AdRequest request) {
		request.fail(listener);
	}
}
