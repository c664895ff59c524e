package com.lorsalin.freeonline12;

/**
 * Shows the track info dialog with only title and description. Artist, album, year and stream
 * fields are all blanked.
 */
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
        Audio71416.access$4400(audio);

        Audio71416.access$5100(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio71416.access$4800(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
