/*
 * Copies the audio service's position into the seek bar and time text. It reposts
 * activity.progressRunnable every 1000 ms for as long as the service is playing.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnableAlt implements Runnable {
  final Audio71393 activity;

  ProgressUpdateRunnableAlt(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        final int currentPosition = activity.audioService.getPosition();
        // A position of -1 means none is known yet; the bar receives that value and the text shows
        // 0:00.
        if (currentPosition != -1) {
          activity.seekBar.setProgress(currentPosition);
          activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
        }
        // No valid position yet.
        else {
          activity.seekBar.setProgress(currentPosition);
          activity.setCurrentTimeText("0:00");
        }
        if (activity.audioService.isPlaying()) {
          // After playback stops no further post is made, so updates resume only when the runnable
          // is posted again.
          activity.seekBar.postDelayed(activity.progressRunnable, 1000);
        }
      }
    }
  }
}
