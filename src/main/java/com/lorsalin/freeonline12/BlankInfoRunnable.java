/*
 * Removes dialog 3, clears the pending loader and item, and fills the track info with only the
 * item's title and description, blanking the rest. It then marks the info as showing and shows
 * dialog 2.
 */
package com.lorsalin.freeonline12;

final class BlankInfoRunnable implements Runnable {
  
  final AudioItem mItem;

  final Audio71384 mActivity;
  
  BlankInfoRunnable(Audio71384 activity, AudioItem item) {
    this.mActivity = activity;
    this.mItem = item;
  }
  
  @Override
  public final void run() {
    this.mActivity.removeDialog(3);
    this.mActivity.trackInfoLoader = null;
    this.mActivity.trackInfoItem = null;
    this.mActivity.trackInfoTitle = this.mItem.getTitle();
    this.mActivity.trackInfoArtist = "";
    this.mActivity.trackInfoAlbum = "";
    this.mActivity.trackInfoYear = "";
    this.mActivity.trackInfoShoutcast = "";
    this.mActivity.trackInfoDescription = this.mItem.getDescription();
    // Reset so ScrollRunnable3 opens the text at the top.
    this.mActivity.trackInfoScrollY = 0;
    this.mActivity.showingTrackInfo = true;
    this.mActivity.showDialog(2);
  }

}
