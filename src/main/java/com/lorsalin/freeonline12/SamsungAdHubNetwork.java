package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * SamsungAdHub's place among the ad networks. Its SDK is not here, so it shows nothing: it reports itself
 * disabled, turns down every show request, and has no ad layout.
 */
public final class SamsungAdHubNetwork extends AdHandler {
	@Override
	public final boolean initialize(Activity activity) {
		return false;
	}
	@Override
	protected final boolean isEnabled() {
		return false;
	}
	@Override
	protected final boolean showAdIn(Activity activity, View adLayout) {
		return false;
	}
	@Override
	public final boolean show(Activity activity, ViewGroup layout, AdContainer adContainer) {
		return false;
	}
	@Override
	protected final int getAdWidth() {
		return 0;
	}
	@Override
	protected final int getAdHeight() {
		return 0;
	}
}
