/*
 * Shows the Audio71439 track info dialog with only the item's title and description. It first
 * removes the loading dialog and clears the pending item, then empties artist, album, year and
 * shoutcast text, resets the scroll to 0 and sets showingTrackInfo.
 */
package com.lorsalin.freeonline12;

final class TrackInfoEmptyTask implements Runnable {
    final Audio71439 player;
    final AudioItem item;

    TrackInfoEmptyTask(Audio71439 audio71439, AudioItem audioitem) {
        player = audio71439;
        item = audioitem;
    }

    public final void run() {
        player.removeDialog(Audio71439.LOADING_TRACK_INFO_DIALOG);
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
        player.showDialog(Audio71439.TRACK_INFO_DIALOG);
    }
}
