/*
 * WebChromeClient for Html28862 that maps page progress onto the refresh spinner. It acts only
 * when the loading state differs from showProgress, so each indicator method runs once per change.
 */
package com.lorsalin.freeonline12;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Html28862's chrome client: the refresh item turns into a spinner while a page loads.
 * A load that starts before the options menu exists is kept in showProgress,
 * which the menu reads when it is built.
 */
final class Html28862ChromeClient extends WebChromeClient {
	private final Html28862 screen;

	/** The byte is the one the screen passes (0); it tells nothing. */
	Html28862ChromeClient(Html28862 screen, byte unused) {
		this.screen = screen;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only 100 counts as done. For example, 10, 60 and 100 give one showProgressIndicator and
		// then one hideProgressIndicator.
		boolean loading = newProgress < 100;
		if (loading != screen.showProgress) {
			screen.showProgress = loading;
			if (loading) {
				screen.showProgressIndicator();
			} else {
				screen.hideProgressIndicator();
			}
		}
	}
}
