package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * Listener to handle seek on play bar.
 * 
 */
final class Audio71414SeekListener implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new seek bar listener.
	 */
	Audio71414SeekListener(Audio71414 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
	 * .widget.SeekBar, int, boolean)
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set from code, such as by the progress task, reports fromUser false and is
		// ignored, so updating the bar never triggers a seek.
		if (fromUser && null != audio.audioService) {
			// Set playback position
			if (audio.isPlayingPlaylist()) {
				// The seek applies only while this playlist is playing. In either case the time
				// label follows the thumb.
				audio.audioService.seekTo(progress);
			} // Update time in play bar
			Audio71414.setCurrentTime(audio, Audio71414.formatTime(progress));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(
	 * android.widget.SeekBar)
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// No-op
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
	 * .widget.SeekBar)
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// No-op
	}

}
