package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * <code>Runnable</code> that reports on the UI thread that the track information
 * could not be retrieved.
 * @see Audio71390
 */
final class TrackInfoErrorRunnable10 implements Runnable {
    TrackInfoErrorRunnable10(Audio71390 audio) {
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

    final Audio71390 audio;
}
