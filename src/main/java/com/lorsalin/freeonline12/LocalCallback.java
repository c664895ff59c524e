/*
 * Copies the tag result for one AudioItem into Audio71440's trackInfo fields and opens dialog 2.
 * As in the stream callbacks, dialog 3 is removed and pendingItem cleared first, and trackInfoTask
 * is cleared and showingTrackInfo set before showDialog(2).
 */
package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with artist, album and year from the item's tags; a null result leaves them
 * blank.
 */
final class LocalCallback implements TrackInfoListener3
{
    final Audio71440 audio;
    final AudioItem item;
    LocalCallback(Audio71440 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = (info != null) ? info.getArtist() : "";
        this.audio.trackInfoAlbum = (info != null) ? info.getAlbum() : "";
        this.audio.trackInfoYear = (info != null) ? info.getYear() : "";
        // No stream status applies on this path, so the block is always empty.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
