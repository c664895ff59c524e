/*
 * Any button press on the dialog it is attached to clears showingTrackInfo, whichever button the
 * which argument names.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener {
  
  final Audio71384 mActivity;
  
  InfoDialogClickListener(Audio71384 activity) {
    this.mActivity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.mActivity.showingTrackInfo = false;
  }

}
