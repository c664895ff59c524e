/*
 * Turns user drags of the seek bar into seeks on the playback service and updates the time text.
 * Progress set by code is ignored through the fromUser flag, so the progress updater does not
 * trigger seeks.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {

    final Audio71389 activity;

    SeekBarListener9(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The time text follows the drag in every case, but the service only seeks while the
            // activity is playing its playlist.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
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
