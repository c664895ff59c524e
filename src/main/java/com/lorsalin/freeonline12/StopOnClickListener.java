/*
 * A click on any button of its dialog clears the Audio71439 showingTrackInfo flag, whatever the
 * index.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class StopOnClickListener implements DialogInterface.OnClickListener {
    final Audio71439 player;

    StopOnClickListener(Audio71439 player) {
        this.player = player;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        player.showingTrackInfo = false;
    }
}
