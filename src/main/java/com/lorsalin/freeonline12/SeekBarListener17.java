package com.lorsalin.freeonline12;

import android.widget.SeekBar;

	final class SeekBarListener17 implements SeekBar.OnSeekBarChangeListener {

		final Audio71424 activity;

		SeekBarListener17(final Audio71424 theActivity) {
			activity = theActivity;
		}

		/**
		 * setProgress calls from the progress updater arrive with fromUser false and are ignored
		 * here.
		 */
		public final void onProgressChanged(final SeekBar seekBar,
				final int progress, final boolean fromUser) {
			// If the user has changed the seek bar position, update the
			// time and tell the player to seek its playback position
			if (fromUser && (activity.audioService != null)) {
				// The player seeks only when it is playing this playlist, but the time label
				// follows the drag either way.
				if (activity.isPlayingCurrentPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}

		public final void onStartTrackingTouch(final SeekBar seekBar) {
		}

		public final void onStopTrackingTouch(final SeekBar seekBar) {
		}

	};
