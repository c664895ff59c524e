/*
 * A click on any of its dialog's buttons, regardless of which, resets showingTrackInfo on the
 * Audio71375 it holds.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio71375 activity;

    DialogClickListenerAlt(Audio71375 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
