/*
 * Handles changes to the seek bar. A change made by the user moves the player only when it is
 * playing the shown playlist, but always updates the time label. Changes made in code and the
 * start and end of touches are ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio71425 activity;

    SeekListener(Audio71425 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            // The label follows the thumb even when no seek is made.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
