package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio71375 activity;

    BlinkRunnable5(Audio71375 activity) {
        this.activity = activity;
    }

    public final void run() {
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
