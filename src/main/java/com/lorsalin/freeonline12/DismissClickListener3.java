/*
 * On a click of any dialog button, whatever its which value, clears the activity's
 * showingTrackInfo flag.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
  final Audio71392 activity;

  DismissClickListener3(Audio71392 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }
}
