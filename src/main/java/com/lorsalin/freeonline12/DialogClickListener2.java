/*
 * Any button click on its dialog, whatever the which value, clears showingTrackInfo on the
 * Audio71374 instance it holds.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio71374 activity;

    DialogClickListener2(Audio71374 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
