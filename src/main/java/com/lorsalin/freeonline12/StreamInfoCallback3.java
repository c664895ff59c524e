/*
 * Receives stream metadata for an item and fills the activity's track info fields from it. It
 * first removes dialog 3 and clears the loader, then shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class StreamInfoCallback3 implements StreamInfoListener3 {

  final AudioItem mItem;

  final Audio71384 mActivity;

  StreamInfoCallback3(Audio71384 activity, AudioItem item) {
    this.mActivity = activity;
    this.mItem = item;
  }

  @Override
  public final void onStreamInfo(StreamMetadata metadata) {
    this.mActivity.removeDialog(3);
    this.mActivity.trackInfoLoader = null;
    // A null result and the StreamMetadata.empty() instance, matched by identity, both give just
    // the item title and no stream details.
    if (metadata != null) {
      if (metadata == StreamMetadata.empty()) {
        this.mActivity.trackInfoTitle = this.mItem.getTitle();
        this.mActivity.trackInfoShoutcast = "";
      } else {
        String line_break = System.getProperty("line.separator");
        // Example: item "Radio One" with song "Track" gives "Radio One", a blank line, then
        // "Track".
        if (metadata.getSongTitle().length() > 0) {
          this.mActivity.trackInfoTitle = this.mItem.getTitle() +
            line_break + line_break + metadata.getSongTitle();
        } else {
          this.mActivity.trackInfoTitle = this.mItem.getTitle();
        }
        String status;
        // Any non-zero status counts as online.
        if (metadata.getStatus() != 0) {
          status = this.mActivity.getString(R.string.metadata_status_online);
        } else {
          status = this.mActivity.getString(R.string.metadata_status_offline);
        }
        // Five lines joined with the platform line separator: status, current and unique
        // listeners, peak, maximum, then bitrate.
        this.mActivity.trackInfoShoutcast = status + line_break
          + this.mActivity.getString(R.string.metadata_current_listeners,
          metadata.getCurrentListeners(), metadata.getUniqueListeners()) + line_break
          + this.mActivity.getString(R.string.metadata_peak_listeners,
          metadata.getPeakListeners()) + line_break
          + this.mActivity.getString(R.string.metadata_max_listeners,
          metadata.getMaxListeners()) + line_break
          + this.mActivity.getString(R.string.metadata_bitrate,
          metadata.getBitrate());
      }
    } else {
      this.mActivity.trackInfoTitle = this.mItem.getTitle();
      this.mActivity.trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked whatever the metadata held.
    this.mActivity.trackInfoArtist = "";
    this.mActivity.trackInfoAlbum = "";
    this.mActivity.trackInfoYear = "";
    this.mActivity.trackInfoDescription = this.mItem.getDescription();
    this.mActivity.trackInfoScrollY = 0;
    this.mActivity.showingTrackInfo = true;
    this.mActivity.trackInfoItem = null;
    this.mActivity.showDialog(2);
  }

}
