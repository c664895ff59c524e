/*
 * Bound to an Audio71379 screen. Each run shows or hides its currentTimeView by the blinkVisible
 * flag, so posting it repeatedly makes the time blink.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class PositionCallback implements Runnable {
    final Audio71379 activity;

    PositionCallback(Audio71379 activity) {
        this.activity = activity;
    }

    public final void run() {
        // While the view is null the flag is not flipped either, so blinking later starts from the
        // same phase.
        if (activity.currentTimeView != null) {
            // INVISIBLE keeps the layout space. The flag
            // flips on each run, so repeated posts make the time blink.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
