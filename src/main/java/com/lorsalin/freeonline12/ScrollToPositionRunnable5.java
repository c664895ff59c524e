/*
 * Scrolls the given view to the activity's saved vertical offset trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
	final ScrollView view;
	final Audio71381 activity;

	ScrollToPositionRunnable5(Audio71381 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
