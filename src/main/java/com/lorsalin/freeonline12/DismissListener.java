/*
 * Cancelling the track-info dialog, for example with the back key, clears showingTrackInfo, just
 * as a button click does in DialogClickListener6.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {
    DismissListener(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void onCancel(DialogInterface dialog) {
        // User dismissed the info dialog
        audio.showingTrackInfo = false;
    }
    
    private final Audio71421 audio;
}
