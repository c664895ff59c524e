/*
 * WebChromeClient for Html28857 that maps page progress onto the refresh spinner. It acts only
 * when the loading state differs from showProgressOnMenu, so showRefreshProgress and
 * hideRefreshProgress each run once per change.
 */
package com.lorsalin.freeonline12;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Html28857's chrome client: the refresh item turns into a spinner while a page loads.
 * A load that starts before the options menu exists is kept in showProgressOnMenu,
 * which the menu reads when it is built.
 */
final class Html28857ChromeClient extends WebChromeClient {
	private final Html28857 screen;

	/** The byte is the one the screen passes (0); it tells nothing. */
	Html28857ChromeClient(Html28857 screen, byte unused) {
		this.screen = screen;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only 100 counts as done. For example, 10, 60 and 100 give one show and then one hide.
		boolean loading = newProgress < 100;
		if (loading != screen.showProgressOnMenu) {
			screen.showProgressOnMenu = loading;
			if (loading) {
				screen.showRefreshProgress();
			} else {
				screen.hideRefreshProgress();
			}
		}
	}
}
