/*
 * Seek bar listener for Audio71390. Only drags by the user act; progress set from code is ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    PlaybackSeekListener(Audio71390 audio) {
    	super();
    	this.audio = audio;
    }
    
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser && audio.audioService != null) {
		    // The service seeks only while this screen's playlist is playing. The time label
		    // updates anyway.
		    if (audio.isPlayingPlaylist()) audio.audioService.seekTo(progress);

		    audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

    final Audio71390 audio;
}
