/*
 * A click on any button of its dialog, whatever its index, clears the Audio71438 showingTrackInfo
 * flag.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Audio71438 player;

    DismissOnClickListener(Audio71438 player) {
        this.player = player;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        player.showingTrackInfo = false;
    }
}
