/*
 * Each run applies the current blinkVisible value as VISIBLE or INVISIBLE and then flips it, so
 * successive runs alternate. Nothing happens while blinkView is null.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkTask2 implements Runnable {
    final Audio71374 activity;
    BlinkTask2(Audio71374 a_71374) {
        activity = a_71374;
    }
    @Override
    public final void run() {
        if (null != activity.blinkView) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = ! activity.blinkVisible;
        }
    }
}
