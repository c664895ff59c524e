/*
 * Receives fetched track info for one item and shows dialog 2 with it. It removes dialog 3, drops
 * the loader task and the pending item, takes the title and description from the item, and takes
 * artist, album and year from the info. It also empties the stream text and resets the scroll
 * position to zero.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallbackA implements TrackInfoListener3 {
    final Audio71425 activity;
    final AudioItem item;

    TrackInfoCallbackA(Audio71425 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.trackInfoLoaderTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with only the title and description set. Artist,
        // album and year become empty strings, never null.
        if (info != null) {
            // Values from a non-null info are stored as returned.
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(2);
    }
}
