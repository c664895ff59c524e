package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Helper to scroll the track info dialog to its saved position.
 * 
 */
final class Audio71414ScrollTask implements Runnable {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Reference to scroll view to scroll.
	 */
	final ScrollView view;

	/**
	 * Create a new scroll task.
	 */
	Audio71414ScrollTask(Audio71414 audio, ScrollView view) {
		// The view is kept for run, which scrolls to trackInfoScrollY as it reads at run time, not
		// at construction.
		this.audio = audio;
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Scroll to saved position
		view.scrollTo(0, audio.trackInfoScrollY);
	}

}
