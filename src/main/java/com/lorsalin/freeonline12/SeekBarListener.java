/*
 * Seek bar listener for the player screen: only user drags act, seeking the service when the
 * activity plays its own playlist and updating the time label in every such case; touch start and
 * stop do nothing.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio71431 activity;

    SeekBarListener(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so position
        // refreshes never trigger a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the drag even when no seek happens because another playlist is
            // playing.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
