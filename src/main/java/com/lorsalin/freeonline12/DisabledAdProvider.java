/*
 * An ad handler that never shows anything: initialization, display and the enabled check all
 * return false, and the reported ad size is zero by zero.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdProvider extends AdHandler {

	@Override
	public final boolean initialize(Activity callingActivity) {
		return false;
	}

	@Override
	public final boolean show(Activity callingActivity, ViewGroup container, AdContainer asset) {
		return false;
	}

	@Override
	protected final boolean showAdIn(Activity callingActivity, View adLayout) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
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
