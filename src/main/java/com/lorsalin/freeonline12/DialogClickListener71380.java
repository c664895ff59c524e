/*
 * Button hook for Audio71380's track-info dialog, paired with DialogCancelListener71380, so both
 * closing paths leave showingTrackInfo false.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListener71380 implements DialogInterface.OnClickListener {
    final Audio71380 activity;

    DialogClickListener71380(Audio71380 activity) {
        this.activity = activity;
    }

    /**
     * Every button clears showingTrackInfo the same way, whatever which holds.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
