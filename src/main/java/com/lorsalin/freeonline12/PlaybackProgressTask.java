package com.lorsalin.freeonline12;

/**
 * This class runs on the main thread and refreshes the seekbar and the elapsed time text
 * of the Audio71441 class while the playback service is playing.
 */
final class PlaybackProgressTask implements Runnable
{

    final Audio71441 audio;

    PlaybackProgressTask(Audio71441 audio)
    {
        this.audio = audio;
    }

    /**
     * Reposts itself after 1000 ms only while the service is playing, so pausing or stopping ends
     * the loop without removing the callback.
     */
    public void run()
    {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    // A value of -1 still reaches the seek bar, but the text shows "0:00" instead
                    // of a formatted time.
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                 //Keep refreshing periodically while the playback service is playing.
                if(audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                //This is when the seekBar variable is null.
                audio.updateSeekBar();
            }
        }
    }
}
