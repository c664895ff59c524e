/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, read when run rather than
 * when constructed.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

	final class ScrollRunnable7 implements Runnable {
		final Audio71424 activity;

		final ScrollView scrollView;

		ScrollRunnable7(final Audio71424 theActivity,
				final ScrollView theScrollView) {
			activity = theActivity;
			scrollView = theScrollView;
		}

		public final void run() {
			scrollView.scrollTo(0, activity.trackInfoScrollY);
		}
	};
