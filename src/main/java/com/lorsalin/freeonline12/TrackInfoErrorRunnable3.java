/*
 * Closes the loading dialog and shows the unable_to_get_track_info string as a long toast;
 * trackInfoTask and trackInfoItem are left as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
implements Runnable {
    final Audio71449 owner;

    TrackInfoErrorRunnable3(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audio71449.LOADING_TRACK_INFO_DIALOG);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
