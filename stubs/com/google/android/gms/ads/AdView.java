/*
 * Stand-in for the AdMob SDK's banner view (com.google.android.gms.ads), which no registry serves:
 * ads are not rebuilt here. Only the members the app calls. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view that stays empty: no ad loads into it, and its listener is told so.
 */
public final class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always fails with no fill; the SDK's AdView requests an ad.
	 */
	public void loadAd(AdRequest request) {
		request.fail(listener);
	}
}
