/*
 * Completes a track-info lookup for an item. It removes dialog 3, clears the pending task and
 * item, fills title, artist, album, year and description, and shows dialog 2 scrolled to the top.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback23 implements TrackInfoListener3 {
    final AudioItem item;
    final Audio71423 audio;

    TrackInfoCallback23(Audio71423 activity, AudioItem track) {
        this.audio = activity;
        this.item = track;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Tracks carry no stream text.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
