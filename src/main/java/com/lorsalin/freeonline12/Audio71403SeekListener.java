package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * Listener to handle seek on play bar.
 * 
 */
final class Audio71403SeekListener implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Reference to parent activity.
	 */
	final Audio71403 audio;

	/**
	 * Create a new seek bar listener.
	 */
	Audio71403SeekListener(Audio71403 audio) {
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
		// Progress set from code reports fromUser false and is ignored, so updating the bar never
		// triggers a seek. Without an audio service nothing happens.
		if (fromUser && null != audio.audioService) {
			// Set playback position
			if (audio.isPlayingPlaylist()) {
				// The seek applies only while this playlist is playing. In either case the time
				// label follows the thumb.
				audio.audioService.seekTo(progress);
			} // Update time in play bar
			Audio71403.setCurrentTime(audio, Audio71403.formatTime(progress));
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
