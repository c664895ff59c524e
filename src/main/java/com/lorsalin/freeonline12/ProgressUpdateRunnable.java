package com.lorsalin.freeonline12;

/**
 * Implements runnable task for update of audio progress bar.
 */
final class ProgressUpdateRunnable implements Runnable {
	/**
	 * The activity instance which manages progress UI components.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs a runnable for the specified activity.
	 * 
	 * @param activityInstance The instance with progress UI elements.
	 */
	ProgressUpdateRunnable(Audio71435 activityInstance) {
		activity = activityInstance;
	}
	
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int queried = activity.audioService.getPosition();
				// -1 is treated as no position: the bar is still given -1, but the label reads
				// 0:00.
				if (queried != -1) {
					activity.seekBar.setProgress(queried);
					activity.setCurrentTime(TimeFormatter.format(queried));
				}
				else {
					activity.seekBar.setProgress(queried);
					activity.setCurrentTime("0:00");			// $NON-NLS-1$
				}
				if (activity.audioService.isPlaying()) {
					// Reschedules the activity's seekUpdater once per second only while playing;
					// once paused or stopped the loop ends until posted again.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else {
				activity.updateSeekBar();
			}
		}
	}
}
