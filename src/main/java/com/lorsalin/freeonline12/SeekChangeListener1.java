package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekChangeListener1 implements SeekBar.OnSeekBarChangeListener
{

    final Audio71441 audio;

    SeekChangeListener1(Audio71441 audio)
    {
        this.audio = audio;
    }

    //This event is fired whenever the progress of the seek bar changes.
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
    {

        //If the presently playing playlist is another playlist, there is no need to seek.

        if (fromUser && (audio.audioService != null)) {
            // Calls to setProgress made in code, such as from the progress task, arrive with
            // fromUser false and are ignored, so they never trigger a seek. For another playlist
            // only the time text follows the drag.
            if (audio.isPlayingCurrentPlaylist()) {
                //Seek to the new user selected value.
                audio.audioService.seekTo(progressValue);
            }
            //Update the counter for the time of completed playback.
            audio.setCurrentTime(TimeFormatter.format(progressValue));
        }
    }

    //This function is required for implementing the OnSeekBarChangeListener interface.
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    //This function is required for implementing the OnSeekBarChangeListener interface.
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }


}
