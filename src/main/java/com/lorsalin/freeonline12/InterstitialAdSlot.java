/*
 * One interstitial per ad unit. load builds the InterstitialAd, attaches an InterstitialAdListener
 * for this slot and requests an ad. onAdLoadFinished clears the loading flag, onAdDismissed loads
 * again, and retryLoad schedules a load after RETRY_DELAY, 60000 ms.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An AdMob interstitial for one ad unit. It loads an ad, loads the next one when an ad is closed,
 * and tries again a while after a load fails.
 */
final class InterstitialAdSlot extends InterstitialHelperBase {
	/**
	 * How long to wait before loading again after a failed load.
	 */
	static final long RETRY_DELAY = 60000;

	private final String adUnitId;
	/**
	 * The handler uses the main looper, so delayed retries run on the main thread wherever
	 * retryLoad is called from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * This is the last context passed to load; onAdDismissed and retryLoad reuse it, so load has
	 * to have run first.
	 */
	private Context context;
	private boolean loading;
	/**
	 * The ad loading or loaded; null when there is none.
	 */
	InterstitialAd ad;

	InterstitialAdSlot(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Starts loading an ad, unless one is loading or loaded already.
	 */
	void load(Context context) {
		// The context is stored even when the call returns early below.
		this.context = context;
		// A load goes ahead only when no request is in flight and ad is null.
		if (loading || null != ad) {
			return;
		}
		ad = new InterstitialAd(context);
		ad.setAdUnitId(adUnitId);
		ad.setAdListener(new InterstitialAdListener(this));
		// The flag is set before loadAd, so a second load during the request returns early.
		loading = true;
		ad.loadAd(new AdRequest.Builder().build());
	}

	void onAdLoadFinished() {
		loading = false;
	}

	/**
	 * The closed ad is used up: the next one is loaded.
	 */
	void onAdDismissed() {
		load(context);
	}

	void retryLoad() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				load(context);
			}
		}, RETRY_DELAY);
	}
}
