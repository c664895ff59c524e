/*
 * Handles the result of a track info lookup for one item. It closes dialog 3, copies the title,
 * description and any returned tags into the activity's trackInfo fields, and then opens dialog 2
 * to show them.
 */
package com.lorsalin.freeonline12;

final class Audio71429TrackInfoCallback implements TrackInfoListener3 {
    final Audio71429 audio;
    final AudioItem item;

    Audio71429TrackInfoCallback(Audio71429 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Setting trackInfoTask to null on the next line also makes the cancel listener a no-op
        // from here on.
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Resets the scroll offset so the scroll task puts the new dialog at its top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingTrackItem = null;
        // Every field is set before the dialog is requested, so the dialog reads complete values.
        this.audio.showDialog(2);
    }
}
