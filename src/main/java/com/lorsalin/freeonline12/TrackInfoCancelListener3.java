/*
 * Cancel listener for Audio71379's track info dialog. Clearing showingTrackInfo records that the
 * dialog is no longer up.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio71379 activity;

    TrackInfoCancelListener3(Audio71379 activity) {
        this.activity = activity;
    }

    /**
     * A cancelled dialog must clear the flag, just as a button press does.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
