/*
 * Bound to an Audio71440 screen. Each run uses and then flips its blinkVisible flag on
 * timeCurrent; while that view is null, neither the view nor the flag changes.
 */
package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so the time blinks while
 * the ticker runs.
 */
final class ProgressTickerListener implements Runnable
{
    final Audio71440 audio;
    ProgressTickerListener(Audio71440 a) { this.audio = a; }
    @Override
    public final void run()
    {
        if (this.audio.timeCurrent != null)
        {
            if (this.audio.blinkVisible)
            {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE, unlike GONE, keeps the view's space, so the layout does not shift on
                // each blink.
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
