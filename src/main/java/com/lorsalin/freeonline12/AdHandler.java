/*
 * Base class of the ad networks that AdNetworkManager picks from. A subclass's show inflates the
 * layout that getAdWidth names, adds it to the screen's layout, and calls showAdIn, which fills
 * the view that getAdHeight names. Ad loading is asynchronous, so success or failure reaches the
 * listener later rather than through show's return value. onCreate, onResume and onPause are empty
 * hooks for subclasses to override.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks that AdNetworkManager chooses between. A handler puts its ad layout
 * (getAdWidth, a layout id) into a screen's layout and its ad into the view of that layout with
 * the id getAdHeight. When its ad does not come, it hands the ad layout back to its listener, which
 * walks on to the next network.
 */
public abstract class AdHandler {
	/**
	 * Told of the ad layout when no ad came (attach), and when one did (release).
	 */
	ActivityViewCallback listener;
	/**
	 * Whether this handler was reached by the fallback walk rather than chosen first.
	 */
	boolean isFallback;

	/**
	 * Sets the network up for the screen; false when it cannot show an ad there.
	 */
	public abstract boolean initialize(Activity activity);

	/**
	 * AdMobNetwork's initialize returns this value, so a false result makes show return false
	 * before anything is inflated.
	 */
	protected abstract boolean isEnabled();

	/**
	 * Loads an ad into the ad layout; false when none is on its way.
	 */
	protected abstract boolean showAdIn(Activity activity, View adLayout);

	/**
	 * Adds the ad layout to the screen's layout and loads an ad into it; false when it shows none.
	 */
	public abstract boolean show(Activity activity, ViewGroup layout, AdContainer adContainer);

	/**
	 * The id of the ad layout.
	 */
	protected abstract int getAdWidth();

	/**
	 * The id of the view in the ad layout that holds the ad.
	 */
	protected abstract int getAdHeight();

	void onCreate(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onPause(Activity activity) {
	}
}
