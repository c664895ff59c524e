/*
 * Copies the audio service's position into the seek bar and the current-time label. It then
 * reposts the activity's progressUpdater after 1000 ms, but only while the service is playing, so
 * the loop ends by itself once playback stops.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater5 implements Runnable {
    final Audio71374 activity;
    ProgressUpdater5(Audio71374 a_71374) {
        activity = a_71374;
    }
    @Override
    public final void run() {
        if (null != activity.audioService) {
            if (null != activity.seekBar) {
                int totalDuration = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (totalDuration != -1) {
                    activity.seekBar.setProgress(totalDuration);
                    activity.setCurrentTime(TimeFormatter.format(totalDuration));
                } else {
                    activity.seekBar.setProgress(totalDuration);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }
}
