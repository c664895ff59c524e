/*
 * Listener for Audio71393's seek bar that maps user drags to seeks and time text. Touch start and
 * stop need no work.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener71393 implements SeekBar.OnSeekBarChangeListener {
  final Audio71393 activity;

  SeekBarListener71393(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags act, so setProgress calls from the updater never seek.
    if (fromUser) {
      // Without a bound service, a drag moves only the thumb and the label stays unchanged.
      if (activity.audioService != null) {
        // Seeks only while the service plays this playlist; the label follows the thumb either
        // way.
        if (activity.isPlayingPlaylist()) {
          // Runs for every progress step of a drag.
          activity.audioService.seekTo(progress);
        }
        activity.setCurrentTimeText(TimeFormatter.format(progress));
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
