/*
 * Clears showingTrackInfo when a dialog button is clicked; which is ignored, so every button has
 * the same effect.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissClickListener
implements DialogInterface.OnClickListener {
    final Audio71449 owner;

    DismissClickListener(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
