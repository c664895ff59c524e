/*
 * Cancel listener that clears showingTrackInfo, the flag the track-info callbacks set before
 * showing dialog 2.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelFlagListener22 implements DialogInterface.OnCancelListener {
    final Audio71423 audio;

    CancelFlagListener22(Audio71423 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
