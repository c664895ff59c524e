/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the current time
 * label in step with the thumb.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarChangeListener implements
		SeekBar.OnSeekBarChangeListener {
	final Audio71381 activity;

	SeekBarChangeListener(Audio71381 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		// Calls to setProgress from code report fromUser as false, so the progress updater's
		// writes never trigger a seek.
		if (fromUser) {
			// Update position
			if (activity.audioService != null) {
				// The label follows the drag whenever the service exists, but a seek is sent only
				// while this playlist is playing.
				if (activity.isPlayingPlaylist())
					activity.audioService.seekTo(progress);
				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Not implemented
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Not implemented
	}
}
