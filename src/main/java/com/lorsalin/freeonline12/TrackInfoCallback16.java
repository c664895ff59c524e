/*
 * Receives looked-up track info for an item and copies it into the activity's track info fields.
 * It then replaces dialog 3 with dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback16 implements TrackInfoListener3 {
    final Audio71416 audio;
    final AudioItem item;

    TrackInfoCallback16(Audio71416 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo ti) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;

        audio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog: artist, album and year become empty strings, while
        // title and description come from the item.
        if(ti != null) {
            audio.trackInfoArtist = ti.getArtist();
            audio.trackInfoAlbum = ti.getAlbum();
            audio.trackInfoYear = ti.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // Resetting the offset makes the dialog open at the top, since ScrollToPositionRunnable11
        // scrolls to this value.
        audio.trackInfoScrollY = 0;

        // The flag is set before showDialog(2). trackInfoItem is cleared because the lookup for it
        // has finished.
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
