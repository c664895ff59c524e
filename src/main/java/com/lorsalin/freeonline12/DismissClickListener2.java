/*
 * Clears showingTrackInfo when a button of its dialog is clicked; the track-info callbacks set
 * that flag to true before showing DLG_TRACK_INFO.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {

    final Audio71389 activity;

    DismissClickListener2(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }
}
