/*
 * Cancelling its dialog clears the Audio71439 showingTrackInfo flag, so track info no longer
 * counts as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class StopOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio71439 player;

    StopOnCancelListener(Audio71439 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        player.showingTrackInfo = false;
    }
}
