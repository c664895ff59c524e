/*
 * One tick of a refresh that reposts itself through the activity's progressRunnable field. A tick
 * that finds no service, no seek bar or no playback ends the chain until it is posted again.
 */
package com.lorsalin.freeonline12;

/**
 * Moves {@link Audio71396}'s seek bar and current time to the service's position, again every
 * second while it plays.
 */
final class SeekBarUpdateRunnable71396 implements Runnable {
    final Audio71396 activity;

    SeekBarUpdateRunnable71396(Audio71396 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            // A position of -1 shows as 0:00, though the bar still gets -1.
            Audio71396.showCurrentTime(activity, position != -1 ? Audio71396.formatTime(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }
}
