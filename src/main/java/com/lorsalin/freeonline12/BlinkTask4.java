/*
 * Toggles the activity's current-time view between visible and invisible on each run and flips
 * blinkVisible, so repeated posts make it blink.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkTask4 implements Runnable {
	final Audio71427 activity;

	BlinkTask4(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
