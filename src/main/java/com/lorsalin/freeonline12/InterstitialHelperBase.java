/*
 * Base for interstitial slots whose fields are static, so every slot and screen in the process
 * shares one set of paused-playback state.
 */
package com.lorsalin.freeonline12;

import android.content.Context;

/**
 * Base of the interstitial slots. Keeps, across slots, the playback that waits while an
 * interstitial ad is shown, so that it can go on when the ad closes.
 */
abstract class InterstitialHelperBase {
	/**
	 * The context playback goes on in when the ad closes; null while no ad holds it.
	 */
	static Context adContext;
	/**
	 * Set while playback is held for the ad and should go on after it.
	 */
	static boolean shouldResume;
	/**
	 * The item to play when the ad closes, if any.
	 */
	static AudioItem pendingItem;
	/**
	 * Set while a play request waits for the ad to close.
	 */
	static boolean pendingPlay;

	/**
	 * The ad is over: playback no longer waits for it.
	 */
	static void onAdFinished(Context context) {
		// Only shouldResume is cleared; adContext, pendingItem and pendingPlay keep their values,
		// and the context argument is not read.
		shouldResume = false;
	}
}
