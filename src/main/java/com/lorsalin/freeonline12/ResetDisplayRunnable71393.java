/*
 * Runnable that fills Audio71393's track-info fields from the item alone and swaps dialog 3 for
 * dialog 2.
 */
package com.lorsalin.freeonline12;

/**
  * Shows the track info dialog with only the item's own details.
  */
final class ResetDisplayRunnable71393 implements Runnable {
  final Audio71393 activity;
  final AudioItem item;

  ResetDisplayRunnable71393(Audio71393 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void run() {
    activity.removeDialog(3);
    // Both trackInfoTask and trackInfoItem are cleared before any field is filled.
    activity.trackInfoTask = null;
    activity.trackInfoItem = null;
    activity.trackInfoTitle = item.getTitle();
    // Every field but title and detail is cleared so nothing from an earlier track shows.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDetail = item.getDescription();
    // A freshly opened dialog starts at the top of its text.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
