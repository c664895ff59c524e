package com.lorsalin.freeonline12;

final class BlinkRunnable18 implements Runnable {
    final Audio71426 activity;

    BlinkRunnable18(Audio71426 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }

            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
