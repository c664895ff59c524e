/*
 * Handles user drags on the Audio71383 seek bar. It seeks the service only while
 * isPlayingPlaylist() holds, and TimeFormatter keeps the time text following the thumb.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarChangeHandlerB implements SeekBar.OnSeekBarChangeListener {
	
	final Audio71383 audio;
	
	SeekBarChangeHandlerB(Audio71383 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code arrives with fromUser false and is ignored here, so programmatic
		// updates never seek.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(progress);
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {}

	public final void onStopTrackingTouch(SeekBar seekBar) {}

}
