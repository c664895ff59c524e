package com.lorsalin.freeonline12;

import android.view.View;

final class Audio71420BlinkRunnable implements Runnable
{
    final private Audio71420 audio;

    Audio71420BlinkRunnable(Audio71420 audio)
    {
	this.audio = audio;
    }

    /**
     * Shows the view when blinkVisible is true and hides it otherwise, then flips the flag so
     * successive runs alternate.
     */
    public void run()
    {
	if (audio.timeCurrentView != null)
	{
	    if (audio.blinkVisible)
	    {
		audio.timeCurrentView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		audio.timeCurrentView.setVisibility(View.INVISIBLE);
	    }
	    audio.blinkVisible = !audio.blinkVisible;
	}
    }
}
