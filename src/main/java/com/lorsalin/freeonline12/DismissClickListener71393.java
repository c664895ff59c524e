/*
 * Button hook for Audio71393's track-info dialog, the click-side partner of
 * DismissCancelListener71393, so both paths reset showingTrackInfo.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissClickListener71393 implements DialogInterface.OnClickListener {
  final Audio71393 activity;

  DismissClickListener71393(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any button clears the flag; which is ignored.
    activity.showingTrackInfo = false;
  }
}
