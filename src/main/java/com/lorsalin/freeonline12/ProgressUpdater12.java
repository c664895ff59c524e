/*
 * Copies the service's position to the seek bar and time text. While the service is playing, it
 * reposts progressRunnable one second later, so updates stop once playback stops.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater12 implements Runnable {
	final Audio71427 activity;

	ProgressUpdater12(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText("0:00");
				}

				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			}

		}
	}
}
