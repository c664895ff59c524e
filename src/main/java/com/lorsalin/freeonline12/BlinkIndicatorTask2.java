package com.lorsalin.freeonline12;

/**
 * Toggles the visibility of the elapsed time label so that it blinks.
 */
final class BlinkIndicatorTask2 implements Runnable {

    BlinkIndicatorTask2(Audio71445 activity) {
        this.activity = activity;
    }

    final Audio71445 activity;

    @Override
    public final void run() {
        // With no timeCurrent label, nothing is toggled and blinkVisible is left unchanged.
        if(activity.timeCurrent != null) {
            if(activity.blinkVisible) {
                activity.timeCurrent.setVisibility(android.view.View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(android.view.View.INVISIBLE);
            }

            // blinkVisible flips on every run, so successive runs alternate between visible and
            // invisible.
            activity.blinkVisible = !activity.blinkVisible;
        }

    }

}
