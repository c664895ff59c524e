package com.lorsalin.freeonline12;

/**
 * Callback when track metadata has been loaded for an item.
 * Removes the loading dialog and shows the track info dialog.
 */
final class TrackInfoCallback9 implements TrackInfoListener3 {
    /**
     * Both references are kept for the callback's lifetime; item supplies the title and
     * description shown.
     */
    TrackInfoCallback9(Audio71386 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /** Show the track info dialog after loading completes. */
    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dismiss the loading dialog and show details
        audio.removeDialog(Audio71386.DLG_REMOTE_TRACK_INFO);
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
        // Every field is assigned before the scroll is reset and the flag raised, so dialog 2 opens with
        // this item's values.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio71386.DLG_TRACK_INFO);
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;

    /** Target item for which info is displayed. */
    private final AudioItem item;
}
