package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnableAlt
implements Runnable {
    final Audio71450 owner;

    BlinkRunnableAlt(Audio71450 a) {
        this.owner = a;
    }

    @Override
    public final void run() {
        // Each run flips currentTimeView between visible and invisible and inverts
        // trackInfoPending. It does nothing until the view exists.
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
