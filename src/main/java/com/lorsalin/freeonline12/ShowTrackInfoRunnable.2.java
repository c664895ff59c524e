package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and URL. The other fields are blanked, and dialog 3 is
 * removed first.
 */
final class ShowTrackInfoRunnable implements Runnable
{
    final Audio71430 audio;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio71430 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        Audio71430.clearTrackInfo(this.audio);
        Audio71430.refreshTrackInfoView(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio71430.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
