/*
 * Makes one blink step on the activity's current-time view. It shows or hides the view according
 * to blinkVisible, then inverts the flag, and it does not post itself again.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable18 implements Runnable {
    final Audio71426 activity;

    BlinkRunnable18(Audio71426 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without the view nothing changes, not even the flag.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
