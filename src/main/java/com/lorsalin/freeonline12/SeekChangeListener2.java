package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * Seek bar listener of the Audio71442 class.
 * It overrides methods from the OnSeekBarChangeListener interface.
 */
final class SeekChangeListener2 implements SeekBar.OnSeekBarChangeListener
{

    final Audio71442 audio;

    SeekChangeListener2(Audio71442 audio)
    {
        this.audio = audio;
    }

    //This event is fired whenever the progress of the seek bar changes.
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
    {

        //If the presently playing playlist is another playlist, there is no need to seek.

        if (fromUser && (audio.audioService != null)) {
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
