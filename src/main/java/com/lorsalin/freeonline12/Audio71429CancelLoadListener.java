/*
 * Cancels an in-flight track info lookup when the dialog is cancelled, clears pendingTrackItem and
 * the task reference, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71429CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio71429 audio;

    Audio71429CancelLoadListener(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Once the task reference is null, a lookup has finished or was already cancelled, and
        // nothing is done.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.pendingTrackItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
