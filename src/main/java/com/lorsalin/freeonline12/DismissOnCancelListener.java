/*
 * Cancelling the dialog it is set on clears the Audio71438 showingTrackInfo flag, so track info no
 * longer counts as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio71438 player;

    DismissOnCancelListener(Audio71438 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        player.showingTrackInfo = false;
    }
}
