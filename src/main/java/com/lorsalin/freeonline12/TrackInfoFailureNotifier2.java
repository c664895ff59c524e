/*
 * When the Audio71451 track info lookup fails, closes dialog 3 and shows a long toast. The task
 * and item fields are left unchanged.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

// Callback for displaying metadata retrieval failure message
final class TrackInfoFailureNotifier2 implements java.lang.Runnable {
    final Audio71451 activity;
    
    TrackInfoFailureNotifier2(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
