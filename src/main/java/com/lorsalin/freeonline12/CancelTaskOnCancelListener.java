/*
 * On cancel of its dialog, an Audio71438 track-info task still pending is cancelled with
 * cancel(true), its task and item fields are nulled, and the loading dialog is removed.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio71438 player;

    CancelTaskOnCancelListener(Audio71438 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.trackInfoItem = null;
            player.removeDialog(Audio71438.LOADING_TRACK_INFO_DIALOG);
        }
    }
}
