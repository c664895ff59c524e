/*
 * Cancels Audio71385's pending item load when the loading dialog is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio71385 audio;

    LoadingCancelListener(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no load in flight nothing happens; otherwise the task is cancelled with
        // interruption, its reference and the pending item are cleared, and the remote-info dialog
        // is removed so a later showDialog rebuilds it.
        if (this.audio.itemLoadTask != null) {
            this.audio.itemLoadTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.itemLoadTask = null;
            this.audio.removeDialog(Audio71385.DLG_REMOTE_TRACK_INFO);
        }
    }
}
