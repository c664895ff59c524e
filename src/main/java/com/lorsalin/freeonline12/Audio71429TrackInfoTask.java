/*
 * Runnable that opens dialog 2 for an item without any lookup. It shows only the item's title and
 * description. Artist, album, year and shoutcast are blank, and the scroll offset is reset to 0.
 */
package com.lorsalin.freeonline12;

final class Audio71429TrackInfoTask implements Runnable {
    final Audio71429 audio;
    final AudioItem item;

    Audio71429TrackInfoTask(Audio71429 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        // Clears the task and pending-item references first, so the cancel listener no longer acts
        // on this request.
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Called last, after every trackInfo field has been assigned.
        this.audio.showDialog(2);
    }
}
