/*
 * Runnable that keeps Audio71431's seek bar and time label in step with the service, one tick per
 * run. It reposts activity.progressRunnable rather than itself, so the loop goes on only through
 * whatever that field holds.
 */
package com.lorsalin.freeonline12;

/**
 * Moves the seek bar and time label to the service position.
 */
final class ProgressUpdater71431 implements Runnable {
    final Audio71431 activity;

    ProgressUpdater71431(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void run() {
        // A missing service ends the run with no repost.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // The position is read once, so the bar and the label always show the same value.
                int pos = activity.audioService.getPosition();
                // -1 means there is no position; the label then reads 0:00.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // Reposts itself every 1000 ms only while playing. The loop ends once playback
                    // stops.
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                // With no seek bar yet, the controls are refreshed instead.
                activity.updateSeekBar();
            }
        }
    }
}
