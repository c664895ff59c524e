/*
 * Scrolls the track-info view to the activity's saved trackInfoScrollY; the track-info callbacks
 * reset that value to 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTask22 implements Runnable {
    final ScrollView view;
    final Audio71423 audio;

    ScrollToPositionTask22(Audio71423 activity, ScrollView scroll) {
        this.audio = activity;
        this.view = scroll;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
