/*
 * Copies the service's position into the seek bar and the current-time text, then reposts
 * audio.seekUpdater after 1000 ms while the service is playing, so updates stop once playback
 * halts.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable6 implements Runnable {
	
	final Audio71383 audio;
	
	ProgressUpdateRunnable6(Audio71383 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int pos = audio.audioService.getPosition();
				// A position of -1 is shown as 0:00 in the text.
				if (pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(TimeFormatter.format(pos));
				} else {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime("0:00");
				}
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
			}
		}
	}

}
