/*
 * Turns user drags of the seek bar into seeks on the owner's AudioService and keeps the
 * elapsed-time label in step with the thumb.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener3
implements SeekBar.OnSeekBarChangeListener {
    final Audio71449 owner;

    SeekBarListener3(Audio71449 ac) {
        this.owner = ac;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code, such as the progress updater's, arrive with fromUser
        // false and are ignored here.
        if (fromUser && this.owner.audioService != null) {
            // The label always follows the drag, but the service is told to seek only when this
            // screen's playlist is the one playing.
            if (this.owner.isPlayingCurrentPlaylist()) {
                this.owner.audioService.seekTo(progress);
            }
            this.owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
