/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, reading that value when
 * the task runs rather than when it is created.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {

	ScrollToPositionTask3(Audio71444 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	final Audio71444 activity;
	final ScrollView scrollView;

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
