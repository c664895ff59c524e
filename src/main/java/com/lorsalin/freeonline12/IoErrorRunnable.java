/*
 * Fallback for Audio71433 when the tags can't be read. It ends the pending lookup and opens dialog
 * 2 with the item's own text.
 */
package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and description, where its tags can't be read.
 */
final class IoErrorRunnable implements Runnable
{
    final Audio71433 audio;
    final AudioItem item;
    IoErrorRunnable(Audio71433 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }
    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        this.audio.trackInfoItem = null;
        // Clearing the item and the task marks the lookup as finished before the result dialog
        // opens.
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it is already true while that dialog is built.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
