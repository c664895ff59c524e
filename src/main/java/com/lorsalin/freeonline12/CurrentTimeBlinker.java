package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Each run flips the current-time view's visibility, using blinkVisible as the phase. The
 * caller must repost it to keep blinking.
 */
final class CurrentTimeBlinker implements Runnable
{
    final Audio71430 audio;

    CurrentTimeBlinker(Audio71430 a) { this.audio = a; }

    @Override
    public final void run()
    {
        if (this.audio.currentTimeView != null)
        {
            if (this.audio.blinkVisible)
            {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
