/*
 * Each run shows or hides the activity's blink indicator according to its blinkVisible flag, then
 * inverts the flag, so repeated runs alternate.
 */
package com.lorsalin.freeonline12;

import android.view.View;

/**
 * This runnable toggles the visibility of the blink indicator view.
 */
final class BlinkIndicatorTask implements Runnable
{

    final Audio71442 audio;

    BlinkIndicatorTask(Audio71442 audio)
    {
        this.audio = audio;
    }

    public void run()
    {
        if(audio.blinkIndicator != null) {
            if(audio.blinkVisible)
            {
                audio.blinkIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                audio.blinkIndicator.setVisibility(View.INVISIBLE);
            }
            // Inverting only after applying means the next run shows the opposite state, and with
            // no indicator view the flag stays as it was.
            audio.blinkVisible = !audio.blinkVisible;
        }

    }

}
