package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/** Handle seek events in the seek bar. */
final class AudioSeekListener71417 implements SeekBar.OnSeekBarChangeListener {
    final Audio71417 audio;

    AudioSeekListener71417(Audio71417 context) {
        audio = context;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code also fire this listener. They are ignored here, so only
        // user drags seek or change the time label.
        if (fromUser && audio.audioService != null) {
            // When another playlist is playing, a drag only moves the time label and does not
            // seek.
            if (audio.isPlayingThisPlaylist()) {
                // Seek to the requested position.
                audio.audioService.seekTo(progress);
            }
            // Update the text that shows the current time.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
