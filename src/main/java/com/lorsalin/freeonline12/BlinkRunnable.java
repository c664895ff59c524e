package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Implements runnable task to blink the stream current time view. 
 */
final class BlinkRunnable implements Runnable {
	final Audio71435 activity;
	
	/**
	 * Constructs blinker with target activity.
	 * 
	 * @param activityInstance Activity for which blinking is activated.
	 */
	BlinkRunnable(Audio71435 activityInstance) {
		activity = activityInstance;
	}

	@Override
	public final void run() {
		
		// Toggle current time blink on or off
		if (activity.currentTimeView != null) {
			// If blink is on, will now be turned off (and vice versa)
			if (activity.blinkOn) {
				// blinkOn true shows the view and false hides it, then the flag flips. This run
				// does not repost itself, so the caller schedules each blink.
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = (!activity.blinkOn);
		}
		
	}
}
