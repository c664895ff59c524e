/*
 * Receives looked-up track details for an item, fills the activity's track-info fields and shows
 * DLG_TRACK_INFO in place of the loading dialog. It also clears the loader and the pending
 * request.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback10 implements TrackInfoListener3 {

    final AudioItem item;
    final Audio71389 activity;

    TrackInfoCallback10(Audio71389 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio71389.DLG_REMOTE_TRACK_INFO);

        activity.trackInfoLoader = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of keeping the previous item's
        // values.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This path has no stream status, so that text is emptied.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(Audio71389.DLG_TRACK_INFO);
    }
}
