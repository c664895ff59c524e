/*
 * Shows an AdMob banner on a screen. show inflates ad_admob into the screen's layout, then
 * showAdIn adds a new AdView to the adMobFrame view and requests an ad. The result arrives later
 * on the AdListener, which reports to the inherited listener. A true return from show means a
 * request went out, not that an ad loaded.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * AdHandler for AdMob banners. Its ad layout holds a frame for an AdView; when the banner fails to
 * load, the ad layout goes back to the listener, and when one loads, the listener's fallback walk
 * starts over.
 */
public final class AdMobNetwork extends AdHandler {
	@Override
	public final boolean initialize(Activity activity) {
		return isEnabled();
	}

	@Override
	protected final boolean isEnabled() {
		return true;
	}

	@Override
	protected final boolean showAdIn(final Activity activity, final View adLayout) {
		// The ad layout must contain adMobFrame; otherwise frame is null and the addView below
		// throws.
		ViewGroup frame = (ViewGroup) adLayout.findViewById(getAdHeight());
		AdView adView = new AdView(activity);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The listener is checked at callback time because it may still be unset when the
				// load finishes.
				if (null != listener) listener.attach(activity, adLayout);
			}

			@Override
			public void onAdLoaded() {
				if (null != listener) listener.release();
			}
		});
		frame.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		return true;
	}

	/**
	 * The ad layout is added at the end of the screen's layout.
	 */
	@Override
	public final boolean show(Activity activity, ViewGroup layout, AdContainer adContainer) {
		if (!initialize(activity)) {
			return false;
		}
		// Inflated with attachToRoot false so that the parent's layout params apply, then added by
		// hand at the end of the layout.
		View adLayout = activity.getLayoutInflater().inflate(getAdWidth(), layout, false);
		layout.addView(adLayout);
		return showAdIn(activity, adLayout);
	}

	@Override
	protected final int getAdWidth() {
		return R.layout.ad_admob;
	}

	@Override
	protected final int getAdHeight() {
		return R.id.adMobFrame;
	}
}
