/*
 * Turns user drags of the seek bar into seeks on the playback service and shows the dragged time.
 * Progress changes made by code, such as those from the progress runnable, are ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class Audio71419SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final private Audio71419 audio;

    Audio71419SeekBarListener(Audio71419 audio)
    {
	this.audio = audio;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
	    boolean fromUser)
    {
	if (fromUser && audio.audioService != null)
	{
	    // Seeking happens only when the service is playing this playlist, but the time text
	    // follows the drag either way.
	    if (audio.isPlayingThisPlaylist())
	    {
		audio.audioService.seekTo(progress);
	    }
	    audio.setCurrentTime(TimeFormatter.format(progress));
	}
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
