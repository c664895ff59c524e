/*
 * Clears the activity's showingTrackInfo flag on any dialog button click; the which argument is
 * ignored, so every button has the same effect.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ClearFlagClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio71416 audio;

    ClearFlagClickListener(Audio71416 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}
