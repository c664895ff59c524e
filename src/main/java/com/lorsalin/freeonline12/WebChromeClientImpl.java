/*
 * Passes a WebView's load progress on to Html28853's refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Html28853's chrome client: the refresh item turns into a spinner while a page loads.
 * A load that starts before the options menu exists is kept in showProgressOnMenu,
 * which the menu reads when it is built.
 */
final class WebChromeClientImpl extends WebChromeClient {
	private final Html28853 screen;

	/** The byte is the one the screen passes (0); it tells nothing. */
	WebChromeClientImpl(Html28853 screen, byte unused) {
		this.screen = screen;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Anything under 100 counts as loading: 40 shows the spinner, and 100 hides it.
		boolean loading = newProgress < 100;
		// Acting only when the state flips calls showProgress and hideProgress once per load, not
		// at every progress step.
		if (loading != screen.showProgressOnMenu) {
			screen.showProgressOnMenu = loading;
			if (loading) {
				screen.showProgress();
			} else {
				screen.hideProgress();
			}
		}
	}
}
