/*
 * Shows dialog 2 with only the item's title and description. It removes dialog 3, clears the task
 * and pending item, and empties artist, album, year and status text.
 */
package com.lorsalin.freeonline12;

final class TrackInfoRunnable2 implements Runnable {
    final AudioItem item;
    final Audio71416 audio;

    TrackInfoRunnable2(Audio71416 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;

        audio.trackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // The dialog's scroll position restarts at 0, and showingTrackInfo is set before
        // showDialog(2).
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
