/*
 * Records for an Audio71399 screen that a button closed its track-info dialog, undoing the
 * showingTrackInfo = true that TrackInfoLoadCallback2 sets.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TrackInfoOkListener4 implements DialogInterface.OnClickListener {
    final Audio71399 activity;

    TrackInfoOkListener4(Audio71399 activity) {
        this.activity = activity;
    }

    /**
     * Every button clears showingTrackInfo the same way, whatever which holds.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
