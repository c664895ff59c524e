/*
 * The blink state lives in Audio71431.blinkVisible, so whatever reposts this task sets the rhythm.
 */
package com.lorsalin.freeonline12;

import android.view.View;

/**
 * One blink step: it shows or hides the time label and flips the flag. Each run does a single
 * step.
 */
final class BlinkTask71431 implements Runnable {
    /**
     * Activity that owns currentTimeView and blinkVisible.
     */
    final Audio71431 activity;

    BlinkTask71431(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void run() {
        // Until the view exists nothing happens, and the flag is not flipped either.
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not jump.
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Starting from true, run one shows the label and leaves the flag false, and run two
            // hides it and leaves the flag true.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
