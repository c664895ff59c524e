package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable12 implements Runnable {

    final Audio71389 activity;

    BlinkRunnable12(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run toggles the current-time view; blinkVisible holds the visibility to apply on the
        // next run.
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
