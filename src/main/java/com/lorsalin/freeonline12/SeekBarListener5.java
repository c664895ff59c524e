/*
 * Turns user drags of the seek bar into seeks on the Audio71374 AudioService and updates the time
 * label to the dragged position.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Audio71374 activity;

    SeekBarListener5(Audio71374 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code has fromUser false and is ignored. The seek happens only when
        // isPlayingThisPlaylist is true, but the label updates either way.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime( TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
