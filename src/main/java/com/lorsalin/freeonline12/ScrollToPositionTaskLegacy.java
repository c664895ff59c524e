/*
 * Moves the scroll view to x 0 and the activity's saved trackInfoScrollY, using whatever value
 * that field holds at the moment run is called.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTaskLegacy implements Runnable {

	ScrollToPositionTaskLegacy(Audio71445 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	final Audio71445 activity;
	final ScrollView scrollView;

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
