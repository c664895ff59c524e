package com.lorsalin.freeonline12;

final class BlinkRunnable3
implements Runnable {
    final Audio71449 owner;

    BlinkRunnable3(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void run() {
        // Each run flips currentTimeView between visible (0) and invisible (4) and inverts
        // trackInfoPending. It does nothing until the view exists.
        if (this.owner.currentTimeView != null) {
            if (this.owner.trackInfoPending) {
                this.owner.currentTimeView.setVisibility(0);
            } else {
                this.owner.currentTimeView.setVisibility(4);
            }
            boolean bl = this.owner.trackInfoPending;
            boolean bl2 = !bl;
            this.owner.trackInfoPending = bl2;
        }
    }
}
