package com.lorsalin.freeonline12;

/**
 * <code>Runnable</code> used by {@link Audio71391} to update the seek bar and the
 * current time, rescheduled every second while playing.
 */
final class ProgressUpdateRunnable8 implements Runnable {
    ProgressUpdateRunnable8(Audio71391 audio) {
    	super();
    	this.audio = audio;
    }
    
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// -1 marks no known position: the label shows 0:00 instead of a formatted -1,
				// though the seek bar still receives -1.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText("0:00");
				}

	        	// Reposting only while playing ends the loop on pause or stop; it must be posted
	        	// again from outside to restart.
	        	if (audio.audioService.isPlaying()) {
	        		// Re-enable the timer to call again after 1 second
	        		audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000);
	        	}
			}
		}
	}
    
    final Audio71391 audio;
}
