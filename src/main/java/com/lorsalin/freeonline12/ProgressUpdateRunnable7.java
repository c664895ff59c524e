/*
 * Copies the service's playback position into the seek bar and the current-time text. While
 * playing, it reposts activity.progressUpdater after 1000 ms, so updates stop once playback stops.
 * It does nothing without a service or a seek bar.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable7 implements Runnable {

    final Audio71389 activity;

    ProgressUpdateRunnable7(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
}
