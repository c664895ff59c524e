package com.lorsalin.freeonline12;

/** Runs on the UI thread to show track info details in a dialog. */
final class ShowTrackInfoRunnableAlt implements Runnable {
    ShowTrackInfoRunnableAlt(Audio71388 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio71388.DLG_REMOTE_TRACK_INFO);
        audio.trackLoadTask = null;
        // The pending item is cleared right after the task and before the fields are set; artist, album
        // and year always stay blank on this path.
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetails = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio71388.DLG_TRACK_INFO);
    }

    /** The enclosing activity instance. */
    private final Audio71388 audio;

    /** Target item for which info is displayed. */
    private final AudioItem item;
}
