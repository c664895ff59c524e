package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {
	
	final Audio71382 audio;
	
	TrackInfoErrorToast3(Audio71382 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
		Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}

}
