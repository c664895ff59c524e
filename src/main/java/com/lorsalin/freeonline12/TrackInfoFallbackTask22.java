/*
 * After removing dialog 3 and clearing the pending task and item, it shows dialog 2 with only the
 * item's title and description. Artist, album, year and stream text are blanked and the scroll is
 * reset to the top.
 */
package com.lorsalin.freeonline12;

final class TrackInfoFallbackTask22 implements Runnable {
    final AudioItem item;
    final Audio71423 audio;

    TrackInfoFallbackTask22(Audio71423 activity, AudioItem track) {
        this.audio = activity;
        this.item = track;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
