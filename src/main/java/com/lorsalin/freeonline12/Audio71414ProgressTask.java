package com.lorsalin.freeonline12;

/**
 * Task that updates the play bar with the playback position.
 * 
 */
final class Audio71414ProgressTask implements Runnable {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new track player progress task.
	 * 
	 * @param audio the activity.
	 */
	Audio71414ProgressTask(Audio71414 audio) {
		this.audio = audio;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if (null != audio.audioService) {
			if (null != audio.seekBar) {
				int position = audio.audioService.getPosition();
				// -1 means there is no position. The bar still receives it, but the time reads
				// 0:00 rather than a formatted -1.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					Audio71414.setCurrentTime(audio, Audio71414.formatTime(position));
				} else {
					audio.seekBar.setProgress(position);
					Audio71414.setCurrentTime(audio, "0:00");
				}
				// Repeat every second while playing
				if (audio.audioService.isPlaying()) {
					// The task reposts itself each second only while playing. Once playback pauses
					// or stops, the loop ends until the task is posted again.
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			}
		}
	}
}
