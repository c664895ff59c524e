/*
 * Shows the track info that arrived for one item. It removes the loading dialog and clears the
 * pending item and task, then takes the title and description from the item and the artist, album
 * and year from the info. The scroll is reset to the top and the track info dialog opens.
 */
package com.lorsalin.freeonline12;

final class TrackInfoLoadedHandler implements TrackInfoListener3 {
    final Audio71438 player;
    final AudioItem item;

    TrackInfoLoadedHandler(Audio71438 audio71438, AudioItem audioitem) {
        player = audio71438;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(Audio71438.LOADING_TRACK_INFO_DIALOG);
        player.trackInfoItem = null;
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the three info fields empty.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(Audio71438.TRACK_INFO_DIALOG);
    }
}
