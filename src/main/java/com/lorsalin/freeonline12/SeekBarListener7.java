/*
 * Reacts only to user drags of the seek bar: the time label always follows the thumb, and the
 * service seeks only when the activity is playing the current item.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
  final Audio71384 mActivity;
  
  SeekBarListener7(Audio71384 activity) {
    this.mActivity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user) {
    // Progress set by code, such as ProgressRunnable3's updates, arrives with from_user false and
    // is ignored.
    if (from_user) {
      if (this.mActivity.audioService != null) {
        if (this.mActivity.isPlayingCurrent()) {
          this.mActivity.audioService.seekTo(progress);
        }
        this.mActivity.setCurrentTimeText(TimeFormatter.format(progress));
      }
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seek_bar) {
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar seek_bar) {
  }

}
