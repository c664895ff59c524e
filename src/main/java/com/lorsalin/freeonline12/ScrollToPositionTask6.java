/*
 * Scrolls the given ScrollView vertically to the activity's stored trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTask6 implements Runnable {
	final Audio71427 activity;
	final ScrollView scrollView;

	ScrollToPositionTask6(Audio71427 audio, ScrollView view) {
		this.activity = audio;
		this.scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
