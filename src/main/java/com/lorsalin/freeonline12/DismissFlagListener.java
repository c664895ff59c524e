/*
 * Dialog button handler that clears showingTrackInfo whichever button was pressed, since which is
 * ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnClickListener {
    final Audio71422 audio;

    DismissFlagListener(Audio71422 activity) {
        this.audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
