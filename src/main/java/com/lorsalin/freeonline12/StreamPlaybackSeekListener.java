/*
 * Seek bar listener for Audio71391 that reacts only to changes made by the user.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class StreamPlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
	StreamPlaybackSeekListener(Audio71391 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // Seeking reaches the service only while this screen's own playlist is playing. On
            // another playlist the drag just changes the displayed time.
            if (audio.isPlayingThisPlaylist()) audio.audioService.seekTo(progress);

            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    final Audio71391 audio;
}
