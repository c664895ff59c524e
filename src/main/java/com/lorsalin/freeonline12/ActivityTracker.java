/*
 * Forwards screen lifecycle events to static AdNetworkManager hooks, each under its own name:
 * onStart checks networks, onStop verifies them, onRestart resets cut-offs, and onDestroy and
 * onBackPressed do nothing. attachContainer also asks the one shared AdNetworkManager instance to
 * choose a network, then shows that network's ad in the given layout.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The screens report their lifecycle here, and it is handed on to AdNetworkManager. A screen with
 * room for an ad calls attachContainer in onCreate, which has a network chosen and shown there.
 */
public final class ActivityTracker {
	/**
	 * One instance for the whole process, shared by every screen that calls attachContainer.
	 */
	private static final AdNetworkManager adNetworkManager = new AdNetworkManager();

	static void onCreate(Activity activity) {
		AdNetworkManager.onCreate(activity);
	}

	/**
	 * onCreate for a screen that shows an ad in the given layout. Where no network is chosen, or
	 * the chosen one shows nothing, the layout stays as it is.
	 */
	static void attachContainer(Activity activity, ViewGroup layout, AdContainer adContainer) {
		onCreate(activity);
		AdHandler adHandler = adNetworkManager.chooseAdNetwork();
		if (null != adHandler && null != layout) {
			adHandler.show(activity, layout, adContainer);
		}
	}

	static void onStart(Activity activity) {
		AdNetworkManager.checkNetworks();
	}

	static void onResume(Activity activity) {
		AdNetworkManager.onResume(activity);
	}

	static void onPause(Activity activity) {
		AdNetworkManager.onPause(activity);
	}

	static void onStop(Activity activity) {
		AdNetworkManager.verifyNetworks();
	}

	static void onDestroy(Activity activity) {
		AdNetworkManager.noop();
	}

	static void onRestart() {
		AdNetworkManager.resetCutOffs();
	}

	static void onBackPressed(Activity activity) {
		AdNetworkManager.noop();
	}
}
