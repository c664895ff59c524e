/*
 * Acts only on seek-bar moves made by the user. It seeks the playback service when the activity is
 * playing its current playlist, and in either case updates the time label.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio71446 activity;

    SeekBarListener2(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Calls from setProgress arrive with flag false and are ignored, as is any move made while
        // there is no service.
        if (flag && activity.audioService != null)
        {
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
