package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Helper to handle track info error.
 * 
 */
final class Audio71414TrackErrorTask implements Runnable {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new track info error handler.
	 */
	Audio71414TrackErrorTask(Audio71414 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Report that the track info could not be retrieved
		audio.removeDialog(Audio71414.DIALOG_GETTING_TRACK_INFO);
		// Only dialog 3 is removed. The track info fields and showingTrackInfo are left untouched,
		// and the failure is shown as a long toast.
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
