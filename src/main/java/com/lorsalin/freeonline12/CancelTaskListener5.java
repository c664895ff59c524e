/*
 * When the loading dialog is cancelled, stops any pending track-info loader, clears the request
 * and removes DLG_REMOTE_TRACK_INFO. With no loader pending, it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {

    final Audio71389 activity;

    CancelTaskListener5(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoLoader != null) {
            // Passing true lets the loader's running work be interrupted rather than left to
            // finish.
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoLoader = null;
            activity.removeDialog(Audio71389.DLG_REMOTE_TRACK_INFO);
        }
    }
}
