/*
 * Seek-bar listener for an Audio71399 screen. On a user change it seeks the audio service only
 * while isPlayingPlaylist holds, and relabels the current time with TimeFormatter. Touch start and
 * stop do nothing.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class ProgressSeekListenerTwo implements SeekBar.OnSeekBarChangeListener {
    final Audio71399 activity;

    ProgressSeekListenerTwo(Audio71399 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here. Progress set from code also calls this method and must not
        // seek. The label is updated even when no seek happens.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                // The bar's progress is passed straight to seekTo, so the bar must count in the
                // same units as the service's positions.
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
