package com.lorsalin.freeonline12;

/**
 * Callback when track metadata has been loaded for an item.
 * Removes the loading dialog and shows the track info dialog.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener3 {
    TrackInfoCallbackAlt(Audio71388 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /** Show the track info dialog after loading completes. */
    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed first and dialog 2 shown last, once every field is set and the view
        // updated.
        audio.removeDialog(Audio71388.DLG_REMOTE_TRACK_INFO);
        audio.trackLoadTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with artist, album and year blank rather than null.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetails = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio71388.DLG_TRACK_INFO);
    }

    /** The enclosing activity instance. */
    private final Audio71388 audio;

    /** Target item for which info is displayed. */
    private final AudioItem item;
}
