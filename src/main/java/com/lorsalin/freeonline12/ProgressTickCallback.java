/*
 * Bound to an Audio71433 screen. Each run uses and then flips its blinkVisible flag on
 * timeCurrentView; while that view is null, neither the view nor the flag changes.
 */
package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so the time blinks while
 * the ticker runs.
 */
final class ProgressTickCallback implements Runnable
{
    final Audio71433 audio;
    ProgressTickCallback(Audio71433 a) { this.audio = a; }
    @Override
    public final void run()
    {
        if (this.audio.timeCurrentView != null)
        {
            if (this.audio.blinkVisible)
            {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE, unlike GONE, keeps the view's space, so the layout does not shift on
                // each blink.
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
