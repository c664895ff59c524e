/*
 * Records for an Audio71379 screen that a button closed its track-info dialog; only
 * showingTrackInfo changes, and the other trackInfo fields stay as set.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
    final Audio71379 activity;

    TrackInfoOkListener2(Audio71379 activity) {
        this.activity = activity;
    }

    /**
     * Every button clears showingTrackInfo the same way, whatever which holds.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
