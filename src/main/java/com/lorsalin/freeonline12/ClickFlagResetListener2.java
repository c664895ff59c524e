package com.lorsalin.freeonline12;

import android.content.DialogInterface;

// Clears the track info flag when the dialog button is clicked
final class ClickFlagResetListener2 implements DialogInterface.OnClickListener {
    final Audio71451 activity;
    
    ClickFlagResetListener2(Audio71451 activity) {
        this.activity = activity;
    }
    
    /**
     * Every button resets the flag. The which argument is ignored, so all buttons act alike.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
