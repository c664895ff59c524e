/*
 * Replaces the loading dialog with DLG_TRACK_INFO built from the item's own fields, discarding any
 * pending loader and request first.
 */
package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and description, without loading further details.
 */
final class ShowTrackInfoRunnable6 implements Runnable {

    final AudioItem item;
    final Audio71389 activity;

    ShowTrackInfoRunnable6(Audio71389 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio71389.DLG_REMOTE_TRACK_INFO);

        activity.trackInfoLoader = null;
        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream status are blanked so values from an earlier item do not
        // carry over.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The dialog opens scrolled to the top, and the flag marks it as showing.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio71389.DLG_TRACK_INFO);
    }
}
