/*
 * Removes the Audio71439 loading-track-info dialog and shows a long error toast, leaving
 * trackInfoTask and trackInfoItem as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorToastTask implements Runnable {
    final Audio71439 player;

    TrackInfoErrorToastTask(Audio71439 player) {
        this.player = player;
    }

    public final void run() {
        player.removeDialog(Audio71439.LOADING_TRACK_INFO_DIALOG);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
