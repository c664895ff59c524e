/*
 * Applies user drags on the progress bar. When a service is bound, it seeks only if the current
 * playlist is playing, but the shown time always follows the new position. Changes made by code
 * (flag false) are ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio71438 player;

    ProgressSeekBarListener(Audio71438 player) {
        this.player = player;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
        if (flag && player.audioService != null) {
            if (player.isPlayingCurrentPlaylist()) {
                player.audioService.seekTo(i);
            }
            player.setCurrentTime(TimeFormatter.format(i));
        }
    }
}
