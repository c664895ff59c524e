/*
 * Provides the per-screen init hook; its body is empty, so every call returns without doing
 * anything.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;

/**
 * Called by every screen at the end of onCreate, after the activity tracker, to start the screen's
 * analytics tracking. Analytics is a service that is not rebuilt and is never enabled (see
 * Analytics), so nothing is tracked.
 */
final class UiHelper {
	static void init(Activity activity) {
	}
}
