/*
 * Acts only on seek bar moves made by the user while Audio71448 has a service. The time text
 * always follows the thumb, but the service seeks only when the activity's own playlist is the one
 * playing.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * <p>Handles seek bar progress changes by updating the playback position.</p>
 */
final class AudioStreamSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio71448 audioActivity;

    AudioStreamSeekBarListener(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code, such as those in AudioProgressUpdater, arrive with
        // fromUser false and are ignored, so they do not cause seeks.
        if (fromUser && audioActivity.audioService != null) {
            if (audioActivity.isPlayingPlaylist()) {
                audioActivity.audioService.seekTo(progress);
            }
            audioActivity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
