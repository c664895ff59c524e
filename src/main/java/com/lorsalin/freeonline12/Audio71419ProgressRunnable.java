/*
 * Sets the seek bar and current-time text from the playback service's position and reposts itself
 * every 1000 ms while the service plays, so the loop ends once playback stops.
 */
package com.lorsalin.freeonline12;

final class Audio71419ProgressRunnable implements Runnable
{
    final private Audio71419 audio;

    Audio71419ProgressRunnable(Audio71419 audio)
    {
	this.audio = audio;
    }

    public void run()
    {
	if (audio.audioService != null)
	{
	    if (audio.seekBar != null)
	    {
		int playTime = audio.audioService.getPosition();
		// A position of -1 shows "0:00" instead of a formatted time.
		if (playTime != -1)
		{
		    audio.seekBar.setProgress(playTime);
		    audio.setCurrentTime(TimeFormatter
			    .format(playTime));
		}
		else
		{
		    audio.seekBar.setProgress(playTime);
		    audio.setCurrentTime("0:00");
		}
		if (audio.audioService.isPlaying())
		{
		    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
		}
	    }
	}
    }
}
