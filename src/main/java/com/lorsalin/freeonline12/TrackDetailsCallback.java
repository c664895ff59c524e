package com.lorsalin.freeonline12;

/**
 * Fills the shared info fields from track details, then shows dialog 2.
 */
final class TrackDetailsCallback implements TrackInfoListener3 {
  
  final AudioItem mItem;

  final Audio71384 mActivity;
  
  TrackDetailsCallback(Audio71384 activity, AudioItem item) {
    this.mActivity = activity;
    this.mItem = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo track_info) {
    // Dialog 3 is removed and the info task cleared before any field is set.
    this.mActivity.removeDialog(3);
    Audio71384.clearInfoTask(this.mActivity);
    this.mActivity.infoTitle = this.mItem.getTitle();
    // With no details, artist, album and comment are blanked so earlier values do not remain.
    if (track_info != null) {
      this.mActivity.infoArtist = track_info.getArtist();
      this.mActivity.infoAlbum = track_info.getAlbum();
      this.mActivity.infoComment = track_info.getYear();
    } else {
      this.mActivity.infoArtist = "";
      this.mActivity.infoAlbum = "";
      this.mActivity.infoComment = "";
    }
    this.mActivity.infoStreamStats = "";
    this.mActivity.infoDescription = this.mItem.getDescription();
    Audio71384.updateInfoDialog(this.mActivity);
    this.mActivity.infoDialogShown = true;
    Audio71384.resetInfoRequest(this.mActivity);
    this.mActivity.showDialog(2);
  }

}
