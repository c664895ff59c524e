/*
 * When the dialog it is attached to is cancelled, clears the activity's showingTrackInfo flag, so
 * the info is no longer treated as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
  
  final Audio71384 mActivity;
  
  InfoDialogCancelListener(Audio71384 activity) {
    this.mActivity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    this.mActivity.showingTrackInfo = false;
  }

}
