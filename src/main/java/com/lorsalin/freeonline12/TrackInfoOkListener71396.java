/*
 * Resets Audio71396's showingTrackInfo, which TrackInfoResultCallback sets just before
 * showDialog(2), once any button on that dialog is clicked.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** OK on {@link Audio71396}'s track info: it no longer shows. */
final class TrackInfoOkListener71396 implements DialogInterface.OnClickListener {
    final Audio71396 activity;

    TrackInfoOkListener71396(Audio71396 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
