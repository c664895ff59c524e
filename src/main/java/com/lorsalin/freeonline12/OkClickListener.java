/*
 * Button handler for a dialog of Audio71394 that clears showingTrackInfo, the flag
 * LoadFinishedCallback sets before opening dialog 2. It does not dismiss anything itself.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio71394 activity;

    OkClickListener(Audio71394 activity) {
        this.activity = activity;
    }

    /**
     * Every button clears showingTrackInfo the same way, whatever which holds.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
