package com.lorsalin.freeonline12;

	/**
	 * Updates the ProgressBar GUI element as playback occurs and continues
	 * to schedule itself for continued updates while playback is running.
	 */
	final class ProgressUpdateRunnable14 implements Runnable {
		
		final Audio71424 activity;

		ProgressUpdateRunnable14(final Audio71424 theActivity) {
			activity = theActivity;
		}

		/**
		 * Does nothing until the service is bound, nor without a seek bar.
		 */
		public final void run() {
			int pos = -1;
			if (activity.audioService == null) {
			} // This should not be run until
				// the service has been connected
			else if (activity.seekBar == null) {
			}
			else {
				pos = activity.audioService.getPosition();
				// A position of -1 means none is known; the label then shows "0:00".
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				} else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}
				// Reposts itself every 1000 ms only while playing, so once playback stops the loop
				// ends and must be posted again.
				if (activity.audioService.isPlaying()) // Still playing?
				{
					activity.seekBar.postDelayed(
							activity.progressRunnable, 1000);
				}
			}
		}

	}
