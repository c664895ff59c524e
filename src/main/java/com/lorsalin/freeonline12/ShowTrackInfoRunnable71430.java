package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and description. The other fields are blanked, and
 * dialog 3 is removed first.
 */
final class ShowTrackInfoRunnable71430 implements Runnable
{
    final Audio71430 audio;
    final AudioItem item;

    ShowTrackInfoRunnable71430(Audio71430 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTask = null;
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
