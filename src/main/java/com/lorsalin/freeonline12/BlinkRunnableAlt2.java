package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {

    final Audio71390 activity;

    BlinkRunnableAlt2(Audio71390 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run toggles the current-time view; blinkVisible holds the visibility to apply on
        // the next run.
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
