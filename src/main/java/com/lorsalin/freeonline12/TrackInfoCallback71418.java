package com.lorsalin.freeonline12;

/** Displays regular audio metadata in the track info dialog. */
final class TrackInfoCallback71418 implements TrackInfoListener3 {
    final Audio71418 audio;
    final AudioItem item;

    TrackInfoCallback71418(Audio71418 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * All fields are set before the scroll reset and showDialog(2), so the dialog is built
     * from this item's data.
     */
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // Hide the wait dialog box.
        audio.removeDialog(3);
        audio.trackInfoTask = null;

        audio.trackInfoTitle           = item.getTitle();
        // A null trackInfo gives empty artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist      = trackInfo.getArtist();
            audio.trackInfoAlbum       = trackInfo.getAlbum();
            audio.trackInfoYear        = trackInfo.getYear();
        } else {
            audio.trackInfoArtist      = "";
            audio.trackInfoAlbum       = "";
            audio.trackInfoYear        = "";
        }
        // No Shoutcast metadata for non-stream items.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        // Show the track info dialog box completely scrolled up.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
