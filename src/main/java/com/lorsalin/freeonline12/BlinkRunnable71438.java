/*
 * One step of Audio71438's blinking time label, driven by a flag that is kept on the activity.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable71438
implements Runnable {
    /**
     * Activity that owns timeCurrent and blinkVisible.
     */
    final Audio71438 owner;

    BlinkRunnable71438(Audio71438 a) {
        this.owner = a;
    }

    @Override
    public final void run() {
        // Each run flips timeCurrent between visible and invisible and inverts
        // blinkVisible. It does nothing until the view exists.
        if (this.owner.timeCurrent != null) {
            // The flag names the state that this run sets. Starting from true, run one shows the
            // label and leaves the flag false, and run two hides it and leaves the flag true.
            if (this.owner.blinkVisible) {
                this.owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.owner.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.owner.blinkVisible = !this.owner.blinkVisible;
        }
    }
}
