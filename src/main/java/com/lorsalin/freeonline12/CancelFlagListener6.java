/*
 * Cancel listener that clears showingTrackInfo, the flag the track-info callbacks set before
 * showing dialog 2.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelFlagListener6 implements DialogInterface.OnCancelListener {
    final Audio71422 audio;

    CancelFlagListener6(Audio71422 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
