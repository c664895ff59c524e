/*
 * A click on any of the dialog's buttons clears the activity's showingTrackInfo flag, whatever the
 * which value.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Audio71432 activity;

    ClickDismissListener(Audio71432 a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
