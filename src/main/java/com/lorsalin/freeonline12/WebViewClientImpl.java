/*
 * Sends each link clicked in a web screen's WebView either back to the WebView or out to another
 * app.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web screens' view client: a link to the shown page's own site
 * (from an asset page, another asset page) opens in the WebView;
 * any other link goes to the app that views it.
 */
final class WebViewClientImpl extends WebViewClient {
	private final Activity screen;

	/** The byte is the one the screen passes (0); it tells nothing. */
	WebViewClientImpl(Activity screen, byte unused) {
		this.screen = screen;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri link = Uri.parse(url);
		Uri page = Uri.parse(String.valueOf(view.getUrl()));
		if (TextUtils.equals(link.getScheme(), page.getScheme())
				&& TextUtils.equals(link.getHost(), page.getHost())) {
			return false;
		}
		screen.startActivity(new Intent(Intent.ACTION_VIEW, link));
		return true;
	}
}
