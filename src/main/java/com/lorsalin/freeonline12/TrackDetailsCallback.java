/*
 * Receives looked-up track details for an item and fills the activity's track info fields. It
 * removes dialog 3, clears the loader and pending item, and shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackDetailsCallback implements TrackInfoListener3 {
  
  final AudioItem mItem;

  final Audio71384 mActivity;
  
  TrackDetailsCallback(Audio71384 activity, AudioItem item) {
    this.mActivity = activity;
    this.mItem = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo track_info) {
    this.mActivity.removeDialog(3);
    this.mActivity.trackInfoLoader = null;
    this.mActivity.trackInfoTitle = this.mItem.getTitle();
    // A null result still opens the dialog, with artist, album and year blank; title and
    // description always come from the item itself.
    if (track_info != null) {
      this.mActivity.trackInfoArtist = track_info.getArtist();
      this.mActivity.trackInfoAlbum = track_info.getAlbum();
      this.mActivity.trackInfoYear = track_info.getYear();
    } else {
      this.mActivity.trackInfoArtist = "";
      this.mActivity.trackInfoAlbum = "";
      this.mActivity.trackInfoYear = "";
    }
    // Cleared so stream details from an earlier lookup don't carry over into these shared fields.
    this.mActivity.trackInfoShoutcast = "";
    this.mActivity.trackInfoDescription = this.mItem.getDescription();
    this.mActivity.trackInfoScrollY = 0;
    this.mActivity.showingTrackInfo = true;
    this.mActivity.trackInfoItem = null;
    this.mActivity.showDialog(2);
  }

}
