package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * Implements listener interface for progress bar seek operations.
 */
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	/**
	 * The activity instance for the context in which this listener is applied.
	 */
	final Audio71434 activity;
	
	/**
	 * Constructs a seek listener for the specified activity.
	 * 
	 * @param activityInstance The activity in which seeking is progress is reported.
	 */
	ProgressSeekListener2(Audio71434 activityInstance) {
		activity = activityInstance;
	}
	
	/**
	 * Updates the activity UI on change in progress.
	 * 
	 * @param seekBar The seek bar for which progress changed.
	 * @param progress The current progress when based on user gesture; otherwise initialized value.
	 * @param fromUser Indicates if user is responsible for the progress change.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act. Progress set from code reports fromUser false, so periodic position
		// updates never feed back into seekTo. With no bound service the drag is ignored.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The time label follows the drag even when another playlist is playing and no seek is
			// made.
			activity.setCurrentTimeText(Audio71434.getMinutesSeconds(progress));
		}
	}

	/**
	 * Stub for tracking start of seeking.
	 * 
	 * @param seekBar The seek bar for which tracking started.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	/**
	 * Stub for tracking end of seeking.
	 * 
	 * @param seekBar The seek bar for which tracking stopped.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

}
