/*
 * Opens the track info dialog for an item that has no extra details. It removes the loading dialog
 * and clears the pending item, then takes the title and description from the item and leaves
 * artist, album, year and shoutcast text empty. The scroll is reset to the top and the info is
 * marked as showing.
 */
package com.lorsalin.freeonline12;

final class TrackInfoEmptyRunnable implements Runnable {
    final Audio71438 player;
    final AudioItem item;

    TrackInfoEmptyRunnable(Audio71438 audio71438, AudioItem audioitem) {
        player = audio71438;
        item = audioitem;
    }

    public final void run() {
        player.removeDialog(Audio71438.LOADING_TRACK_INFO_DIALOG);
        player.trackInfoItem = null;
        // The task is cleared before the fields are set.
        player.trackInfoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(Audio71438.TRACK_INFO_DIALOG);
    }
}
