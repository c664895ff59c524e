package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable3
implements Runnable {
    final Audio71449 owner;

    BlinkRunnable3(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void run() {
        // Each run flips currentTimeView between visible and invisible and inverts
        // blinkVisible. It does nothing until the view exists.
        if (this.owner.currentTimeView != null) {
            if (this.owner.blinkVisible) {
                this.owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.owner.blinkVisible = !this.owner.blinkVisible;
        }
    }
}
