package com.lorsalin.freeonline12;

import android.view.View;

final class Audio71419BlinkRunnable implements Runnable
{
    final private Audio71419 audio;

    Audio71419BlinkRunnable(Audio71419 audio)
    {
	this.audio = audio;
    }

    /**
     * Shows the view when blinkVisible is true and hides it otherwise, then flips the flag so
     * successive runs alternate.
     */
    public void run()
    {
	if (audio.timeCurrent != null)
	{
	    if (audio.blinkVisible)
	    {
		audio.timeCurrent.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		audio.timeCurrent.setVisibility(View.INVISIBLE);
	    }
	    audio.blinkVisible = !audio.blinkVisible;
	}
    }
}
