/*
 * Takes stream metadata for an item and loads it into the activity's track info fields, then shows
 * dialog 2. It removes dialog 3 and clears the task reference, and builds a title and a five-line
 * status block when metadata is present. The artist, album and year fields are blanked, the item's
 * description goes into trackInfoDetail and the scroll is reset.
 */
package com.lorsalin.freeonline12;

final class NowPlayingInfoCallbackAlt implements StreamInfoListener3 {
  final Audio71393 activity;
  final AudioItem item;

  NowPlayingInfoCallbackAlt(Audio71393 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onStreamInfo(StreamMetadata metadata) {
    activity.removeDialog(3);
    activity.trackInfoTask = null;
    // A null result, or the shared empty instance (compared by reference), leaves only the item
    // title and an empty status block.
    if (metadata == null || metadata == StreamMetadata.empty()) {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    } else {
      final String NEW_LINE = System.getProperty("line.separator");

      String streamTitle = metadata.getSongTitle();
      // Example: title "Radio" with song "Tune" becomes "Radio", two line separators, then "Tune";
      // with no song the title is the item title alone.
      if (streamTitle.length() > 0) {
        activity.trackInfoTitle = item.getTitle() + NEW_LINE + NEW_LINE + streamTitle;
      } else {
        activity.trackInfoTitle = item.getTitle();
      }

      // A nonzero status reads as online. The lines that follow are current with unique listeners,
      // then peak, maximum and bitrate, each joined by the platform separator.
      streamTitle = metadata.getStatus() != 0
          ? activity.getString(R.string.metadata_status_online)
          : activity.getString(R.string.metadata_status_offline);
      StringBuilder builder = new StringBuilder(streamTitle).append(NEW_LINE)
          .append(activity.getString(R.string.metadata_current_listeners,
              metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(NEW_LINE)
          .append(activity.getString(R.string.metadata_peak_listeners,
              metadata.getPeakListeners())).append(NEW_LINE)
          .append(activity.getString(R.string.metadata_max_listeners,
              metadata.getMaxListeners())).append(NEW_LINE)
          .append(activity.getString(R.string.metadata_bitrate,
              metadata.getBitrate()));

      activity.trackInfoShoutcast = builder.toString();
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDetail = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The item and task references have both been cleared by the time dialog 2 appears.
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
