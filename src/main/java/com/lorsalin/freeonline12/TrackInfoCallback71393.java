/*
 * Receives a tag lookup's result for Audio71393. Its dialog 2 reads the fields set here, so all of
 * them are written before showDialog is called.
 */
package com.lorsalin.freeonline12;

/**
 * Fills the track-info fields from loaded track info and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoCallback71393 implements TrackInfoListener3 {
  final Audio71393 activity;
  final AudioItem item;

  TrackInfoCallback71393(Audio71393 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo info) {
    activity.removeDialog(3);
    // Drops the finished lookup task.
    activity.trackInfoTask = null;
    activity.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with only the title and detail.
    if (info != null) {
      // Tags are copied unchanged, so a null tag in a non-null result stays null.
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // Stream data does not apply on this path, so its text is cleared.
    activity.trackInfoShoutcast = "";
    // On this activity the item's description is stored in trackInfoDetail.
    activity.trackInfoDetail = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // Clears the pending item just before the dialog opens.
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
