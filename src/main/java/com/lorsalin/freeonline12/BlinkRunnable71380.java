package com.lorsalin.freeonline12;

final class BlinkRunnable71380 implements Runnable {
    final Audio71380 activity;

    BlinkRunnable71380(Audio71380 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space. The flag
            // flips on each run, so repeated posts make the time blink.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
