/*
 * Applies drags made by the user on the seek bar as seeks on the audio service and shows the
 * dragged time. Updates coming from code are ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarChangeHandlerLegacy implements SeekBar.OnSeekBarChangeListener {

	SeekBarChangeHandlerLegacy(Audio71445 activity) {
		this.activity = activity;
	}

	final Audio71445 activity;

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
				// isPlayingCurrentPlaylist guards only seekTo, and the time label still updates
				// when it is false.
				if(this.activity.isPlayingCurrentPlaylist()) {
					this.activity.audioService.seekTo(progress);
				}

				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}
}
