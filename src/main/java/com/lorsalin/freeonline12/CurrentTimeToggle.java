/*
 * Runnable that blinks Audio71434's currentTimeView. Each run applies the state in blinkVisible
 * and then flips it, so successive runs alternate between showing and hiding.
 */
package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so the time blinks while
 * the ticker runs.
 */
final class CurrentTimeToggle implements Runnable
{
    final Audio71434 audio;
    CurrentTimeToggle(Audio71434 a) { this.audio = a; }
    @Override
    public final void run()
    {
        // A null view skips the run and leaves blinkVisible as it was.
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
            // The flag holds the state for the next run. For example, true shows the view and
            // becomes false, so the next run hides it.
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
