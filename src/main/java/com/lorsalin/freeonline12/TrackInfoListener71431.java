/*
 * Handles the end of a track info lookup in the same way, filling artist, album and year from the
 * result and always leaving the stream status blank.
 */
package com.lorsalin.freeonline12;

final class TrackInfoListener71431 implements TrackInfoListener3 {
    final Audio71431 activity;
    final AudioItem item;

    TrackInfoListener71431(Audio71431 a, AudioItem i) {
        activity = a;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio71431.LOADING_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank, and the dialog still opens.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Releases the finished lookup before the dialog shows.
        activity.trackInfoTask = null;
        activity.showDialog(Audio71431.TRACK_INFO_DIALOG);
    }
}
