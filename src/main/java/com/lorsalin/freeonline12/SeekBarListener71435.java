/*
 * Listener for Audio71435's seek bar. Seeking happens only while isPlayingCurrentPlaylist holds,
 * but the time label follows the drag whenever a service is bound.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * Seeks the playback service to where the user drags the bar.
 */
final class SeekBarListener71435 implements SeekBar.OnSeekBarChangeListener {
	final Audio71435 activity;

	SeekBarListener71435(Audio71435 activityInstance) {
		activity = activityInstance;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act; the updater's own setProgress calls arrive with fromUser false.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingCurrentPlaylist()) {
				// Each progress step of a drag seeks again.
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need no handling.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
