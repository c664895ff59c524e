/*
 * Receives the tag lookup result for an Audio71433 screen, closes its progress dialog 3, copies
 * the item's title and description plus any tags into the screen's trackInfo fields, and opens
 * dialog 2; TrackInfoOkListener71433 later sets showingTrackInfo back to false.
 */
package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with artist, album and year from the item's tags; a null result leaves them
 * blank.
 */
final class TrackInfoListener71433 implements TrackInfoListener3
{
    final Audio71433 audio;
    final AudioItem item;
    TrackInfoListener71433(Audio71433 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.audio.removeDialog(3);
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = (info != null) ? info.getArtist() : "";
        this.audio.trackInfoAlbum = (info != null) ? info.getAlbum() : "";
        this.audio.trackInfoYear = (info != null) ? info.getYear() : "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // With trackInfoTask null, a later TrackInfoProgressCancelListener71433 call finds no task
        // and does nothing.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
