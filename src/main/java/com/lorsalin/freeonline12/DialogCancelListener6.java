/*
 * Cancel hook for Audio71399's track-info dialog. It holds only the activity and writes false to
 * showingTrackInfo, with no other effect.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio71399 activity;

    DialogCancelListener6(Audio71399 activity) {
        this.activity = activity;
    }

    /**
     * A cancelled dialog must clear the flag, just as a button press does.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
