/*
 * Ends Audio71396's track-info lookup with its result: progress dialog 3 goes, the screen's task
 * and item are handed to its clear helpers, and the dialog 2 fields are written before it opens;
 * TrackInfoOkListener71396 later resets showingTrackInfo.
 */
package com.lorsalin.freeonline12;

/**
 * Fills {@link Audio71396}'s track info from an asset's or file's tags (none where they can't be
 * read) and the item's title and description, and shows it.
 */
final class TrackInfoResultCallback implements TrackInfoListener3 {
    final Audio71396 activity;
    final AudioItem item;

    TrackInfoResultCallback(Audio71396 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio71396.clearCurrentTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // Each tag checks for null on its own, so a missing result gives three empty strings and
        // never a null field.
        activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio71396.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio71396.clearTrackInfoItem(activity);
        activity.showDialog(2);
    }
}
