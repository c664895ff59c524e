/*
 * Turns user drags of the seek bar on Audio71451 into seeks on the player service, but only while
 * the activity plays its own playlist. Progress set in code has fromUser false and is ignored, so
 * ticker updates never turn into seeks.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

// SeekBar listener for handling user interaction
final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {
    final Audio71451 activity;
    
    SeekBarListener22(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek is sent.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
