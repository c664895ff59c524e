/*
 * Handles only user moves of the seek bar when a service is bound. The service seeks only while
 * the playlist is playing, but the time text updates either way. Touch start and stop do nothing.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekChangeListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio71427 activity;

	SeekChangeListener3(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			this.activity.setCurrentTimeText(TimeFormatter.format(progress));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
