/*
 * Registered as the cancel handler for Audio71396's track info dialog. Clearing showingTrackInfo
 * is its only effect, and the dialog argument goes unused.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** {@link Audio71396}'s track info cancelled: it no longer shows. */
final class TrackInfoCancelListener71396 implements DialogInterface.OnCancelListener {
    final Audio71396 activity;

    TrackInfoCancelListener71396(Audio71396 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
