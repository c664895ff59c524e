package com.lorsalin.freeonline12;

/**
 * Updates the seek bar and elapsed time, and reschedules itself every second while playing.
 */
final class ProgressUpdateTask implements Runnable {

    ProgressUpdateTask(Audio71445 activity) {
        this.activity = activity;
    }

    final Audio71445 activity;

    @Override
    public final void run() {
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                int currentMillis = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows the literal
                // 0:00 instead of the formatted time.
                if(currentMillis != -1) {
                    activity.seekBar.setProgress(currentMillis);
                    activity.setCurrentTime(TimeFormatter.format(currentMillis));
                } else {
                    activity.seekBar.setProgress(currentMillis);
                    activity.setCurrentTime("0:00");
                }

                // Rescheduling posts activity.progressUpdater and stops once the service is not
                // playing, leaving the last position shown.
                if(activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                activity.updateSeekBar();
            }
        }

    }
}
