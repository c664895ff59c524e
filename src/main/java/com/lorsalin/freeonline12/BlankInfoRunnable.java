package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and description, blanking every other info field.
 */
final class BlankInfoRunnable implements Runnable {
  
  final AudioItem mItem;

  final Audio71384 mActivity;
  
  BlankInfoRunnable(Audio71384 activity, AudioItem item) {
    this.mActivity = activity;
    this.mItem = item;
  }
  
  @Override
  public final void run() {
    // Dialog 3 is closed and the request state reset before the fields are filled.
    this.mActivity.removeDialog(3);
    Audio71384.clearInfoTask(this.mActivity);
    Audio71384.resetInfoRequest(this.mActivity);
    this.mActivity.infoTitle = this.mItem.getTitle();
    this.mActivity.infoArtist = "";
    this.mActivity.infoAlbum = "";
    this.mActivity.infoComment = "";
    this.mActivity.infoStreamStats = "";
    this.mActivity.infoDescription = this.mItem.getDescription();
    Audio71384.updateInfoDialog(this.mActivity);
    this.mActivity.infoDialogShown = true;
    this.mActivity.showDialog(2);
  }

}
