/*
 * Shows or hides the activity's current-time view from blinkVisible on each run, so repeated runs
 * make it blink.
 */
package com.lorsalin.freeonline12;

import android.view.View;

	final class BlinkRunnable17 implements Runnable {

		final Audio71424 activity;

		BlinkRunnable17(final Audio71424 theActivity) {
			activity = theActivity;
		}

		public final void run() {
			if (activity.currentTimeView != null) {
				if (activity.blinkVisible) {
					activity.currentTimeView.setVisibility(View.VISIBLE);
				} else {
					activity.currentTimeView.setVisibility(View.INVISIBLE);
				}
				// Flipped after use: true shows the view now and hides it on the next run.
				activity.blinkVisible = !activity.blinkVisible;
			}
		}
	};
