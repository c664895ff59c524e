/*
 * Cancel hook for Audio71380's track-info dialog. It holds only the activity and changes nothing
 * but the showingTrackInfo field.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogCancelListener71380 implements DialogInterface.OnCancelListener {
    final Audio71380 activity;

    DialogCancelListener71380(Audio71380 activity) {
        this.activity = activity;
    }

    /**
     * A cancelled dialog must clear the flag, just as a button press does.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
