/*
 * Fallback for Audio71436 when the tags can't be read. It ends the pending lookup and opens dialog
 * 2 with the item's own text.
 */
package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and description, where its tags can't be read.
 */
final class IoErrorAction implements Runnable
{
    final Audio71436 audio;
    final AudioItem item;
    IoErrorAction(Audio71436 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }
    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        // Both pending fields are cleared first, so the lookup counts as finished before dialog 2
        // is shown.
        this.audio.pendingTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Scroll offset 0 opens the dialog at its top. showingTrackInfo is true before
        // showDialog(2) builds it.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
