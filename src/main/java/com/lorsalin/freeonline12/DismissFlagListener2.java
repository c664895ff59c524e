/*
 * Dialog button handler that clears showingTrackInfo whichever button was pressed, since which is
 * ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissFlagListener2 implements DialogInterface.OnClickListener {
    final Audio71423 audio;

    DismissFlagListener2(Audio71423 activity) {
        this.audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
