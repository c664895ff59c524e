/*
 * Seek-bar listener for Audio71396 that acts only on user changes while a service is bound. The
 * time text goes through the activity's static showCurrentTime and formatTime helpers rather than
 * an instance setter.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * A drag of {@link Audio71396}'s seek bar seeks the service when it plays this playlist, and
 * shows the time dragged to.
 */
final class SeekBarChangeHandler71396 implements SeekBar.OnSeekBarChangeListener {
    final Audio71396 activity;

    SeekBarChangeHandler71396(Audio71396 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio71396.showCurrentTime(activity, Audio71396.formatTime(progress));
        }
    }

    /**
     * The start and stop of a touch need no handling, since onProgressChanged covers every drag
     * step.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
