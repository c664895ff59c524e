package com.lorsalin.freeonline12;

final class ProgressListener implements Runnable {
    final Audio71394 activity;

    ProgressListener(Audio71394 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrentView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space. The flag
            // flips on each run, so repeated posts make the time blink.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
