package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Track info error <code>Runnable</code> instance to handle removing the
 * progress dialog when track info fails.
 * @see Audio71391
 */
final class ErrorToastRunnable implements Runnable {
	ErrorToastRunnable(Audio71391 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		// Only removes dialog 3 and shows a long toast; the track info fields stay as they were.
		audio.removeDialog(3);
		Toast.makeText(
				audio,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio71391 audio;
}
