/*
 * Removes dialog 3 and shows a long unable_to_get_track_info toast, using the Audio71383 screen as
 * context; Toast needs a Looper thread.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorToastB implements Runnable {
	
	final Audio71383 audio;
	
	TrackInfoErrorToastB(Audio71383 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
