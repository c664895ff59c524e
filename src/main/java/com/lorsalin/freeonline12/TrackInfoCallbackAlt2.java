/*
 * Receives track info for an item on the Audio71417 activity and fills its track info fields. It
 * then clears infoTask and swaps dialog 3 for dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallbackAlt2 implements TrackInfoListener3 {
    final Audio71417 audio;
    final AudioItem item;

    TrackInfoCallbackAlt2(Audio71417 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo ti) {
        audio.removeDialog(3);
        audio.infoTask = null;

        audio.trackInfoTitle = item.getTitle();
        // With a null result, artist, album and year are set to empty strings. Title and
        // description always come from the item.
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

        // The scroll offset restarts at 0, and showingTrackInfo is set before dialog 2 is shown.
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
