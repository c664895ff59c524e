/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked; the which
 * argument is ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissClickListener4 implements DialogInterface.OnClickListener {
    final Audio71425 activity;

    DismissClickListener4(Audio71425 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
