/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the elapsed time
 * label. Progress changes made by code are ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

	SeekBarChangeHandler(Audio71444 activity) {
		this.activity = activity;
	}

	final Audio71444 activity;

	/**
	 * Touch start and stop need no action, because each change arrives through onProgressChanged.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onProgressChanged(SeekBar seekBar
										, int progress
										, boolean fromUser) {
		if(fromUser) {
			if(this.activity.audioService != null) {
				// Only the seek depends on isPlaylistActive, so the label follows the drag even
				// when nothing is seeked.
				if(this.activity.isPlaylistActive()) {
					this.activity.audioService.seekTo(progress);
				}

				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}
}
