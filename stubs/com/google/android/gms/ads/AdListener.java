/*
 * Stand-in for the AdMob SDK's ad listener (com.google.android.gms.ads), which no registry serves:
 * ads are not rebuilt here. Only the members the app calls. See README.
 */
package com.google.android.gms.ads;

/**
 * Told how an ad's load ended, and when a shown ad is closed.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
