/*
 * Sets showingTrackInfo to false on a click of any dialog button, so the which argument is not
 * looked at.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlayerDialogClickListenerLegacy implements DialogInterface.OnClickListener {

    PlayerDialogClickListenerLegacy(Audio71445 activity) {
        this.activity = activity;
    }

    final Audio71445 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
