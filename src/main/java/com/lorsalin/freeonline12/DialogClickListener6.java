/*
 * Any button on the track-info dialog clears showingTrackInfo, the flag set just before that
 * dialog is shown.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListener6 implements DialogInterface.OnClickListener {
    DialogClickListener6(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // User clicked a button on the info dialog
        audio.showingTrackInfo = false;
    }
    
    private final Audio71421 audio;
}
