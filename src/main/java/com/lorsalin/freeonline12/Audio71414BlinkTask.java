package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Task that toggles the visibility of the current time view to make it blink.
 * 
 */
final class Audio71414BlinkTask implements Runnable {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new blinking task.
	 */
	Audio71414BlinkTask(Audio71414 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if (null != audio.currentTimeView) {
			// blinkVisible is the blink phase. True shows the view, false hides it, and
			// each run flips it. Nothing happens without a time view.
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
