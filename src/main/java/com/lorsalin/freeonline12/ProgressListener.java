/*
 * Bound to an Audio71394 screen. Each run shows or hides its timeCurrentView by the blinkVisible
 * flag, so repeated posts make the time blink.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class ProgressListener implements Runnable {
    final Audio71394 activity;

    ProgressListener(Audio71394 activity) {
        this.activity = activity;
    }

    public final void run() {
        // While the view is null the flag is not flipped either, so blinking later starts from the
        // same phase.
        if (activity.timeCurrentView != null) {
            // INVISIBLE keeps the layout space. The flag
            // flips on each run, so repeated posts make the time blink.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
