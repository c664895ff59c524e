package com.lorsalin.freeonline12;

/** Runs on the UI thread to show track info details in a dialog. */
final class ShowTrackInfoRunnable5 implements Runnable {
    ShowTrackInfoRunnable5(Audio71386 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        // Remove any existing loading dialog and show details
        audio.removeDialog(Audio71386.DLG_REMOTE_TRACK_INFO);
        audio.trackLoadTask = null;
        // The pending item is cleared right after the task and before the fields are set, unlike the
        // loaded-info callbacks; artist, album and year always stay blank here.
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetails = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio71386.DLG_TRACK_INFO);
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;

    /** Target item for which info is displayed. */
    private final AudioItem item;
}
