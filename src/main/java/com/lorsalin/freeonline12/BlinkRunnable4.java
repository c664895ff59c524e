/*
 * Toggles the current-time view between visible and invisible on each run. The activity's shared
 * blinkVisible flag holds the state to apply next.
 */
package com.lorsalin.freeonline12;

import android.view.View;

// Runnable for blinking the current time view
final class BlinkRunnable4 implements Runnable {
    final Audio71451 activity;
    
    BlinkRunnable4(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only after it has been applied, so successive runs alternate. When
            // the view is null, the flag stays as it was.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
