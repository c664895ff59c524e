/*
 * Cancel listener for Audio71398's track info dialog. Clearing showingTrackInfo records that the
 * dialog has closed without a button press.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TrackInfoCancelListener71398 implements DialogInterface.OnCancelListener {
    final Audio71398 activity;

    TrackInfoCancelListener71398(Audio71398 activity) {
        this.activity = activity;
    }

    /**
     * A cancelled dialog must clear the flag, just as a button press does.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
