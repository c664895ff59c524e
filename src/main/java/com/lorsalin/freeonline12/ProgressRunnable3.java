/*
 * Copies the audio service's position into the seek bar and the current time text. It then
 * schedules the activity's positionUpdater again after 1000 ms, but only while the service is
 * playing, so the refresh stops by itself once playback ends.
 */
package com.lorsalin.freeonline12;

final class ProgressRunnable3 implements Runnable {

  final Audio71384 mActivity;

  ProgressRunnable3(Audio71384 activity) {
    this.mActivity = activity;
  }

  @Override
  public final void run() {
    if (this.mActivity.audioService != null) {
      if (this.mActivity.seekBar != null) {
        int current_position = this.mActivity.audioService.getPosition();
        // A position of -1 is still passed to the seek bar as is, but the label shows 0:00.
        if (current_position != -1) {
          this.mActivity.seekBar.setProgress(current_position);
          this.mActivity.setCurrentTimeText(TimeFormatter.format(current_position));
        } else {
          this.mActivity.seekBar.setProgress(current_position);
          this.mActivity.setCurrentTimeText("0:00");
        }
        boolean is_playing = this.mActivity.audioService.isPlaying();
        if (is_playing) {
          this.mActivity.seekBar.postDelayed(this.mActivity.positionUpdater, 1000);
        }
      }
    }
  }

}
