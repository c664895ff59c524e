/*
 * When the dialog is cancelled while a track info load is pending, cancels that loader with true,
 * forgets it and its item, and removes dialog 3; with no loader it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

  final Audio71384 mActivity;

  TaskCancelListener2(Audio71384 activity) {
    this.mActivity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.mActivity.trackInfoLoader != null) {
      this.mActivity.trackInfoLoader.cancel(true);
      this.mActivity.trackInfoItem = null;
      this.mActivity.trackInfoLoader = null;
      this.mActivity.removeDialog(3);
    }
  }

}
