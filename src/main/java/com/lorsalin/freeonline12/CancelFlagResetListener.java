package com.lorsalin.freeonline12;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class CancelFlagResetListener implements DialogInterface.OnCancelListener {
    final Audio71450 activity;
    
    CancelFlagResetListener(Audio71450 activity) {
        this.activity = activity;
    }
    
    /**
     * Cancelling resets the flag that the track-info callbacks set to true before showing dialog
     * 2.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
