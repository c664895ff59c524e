/*
 * Stand-in for the AdMob SDK's ad request (com.google.android.gms.ads), which no registry serves:
 * ads are not rebuilt here. Only the members the app calls. See README.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A request for an ad. The stand-in has no ad to give: every load ends, on the main thread, with
 * onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
public final class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * Absent from the SDK's AdRequest; every load in these stubs ends here.
	 */
	void fail(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != listener) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
