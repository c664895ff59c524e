/*
 * Cancel hook for Audio71394's track-info dialog. It keeps no state of its own and only writes
 * false to the activity's showingTrackInfo field.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio71394 activity;

    CancelListener(Audio71394 activity) {
        this.activity = activity;
    }

    /**
     * A cancelled dialog must clear the flag, just as a button press does.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
