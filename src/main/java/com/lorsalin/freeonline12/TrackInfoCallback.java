/*
 * Fills the activity's track-info fields from a track-info lookup, then removes dialog 3 and shows
 * dialog 2. Title and description come from the item. Artist, album and year come from the result,
 * or are blank when it is null.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback implements TrackInfoListener3
{
    final Audio71430 audio;
    final AudioItem item;

    TrackInfoCallback(Audio71430 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;

        this.audio.trackInfoTitle = this.item.getTitle();

        if (info != null)
        {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        }
        else
        {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // Cleared so text from an earlier stream lookup is not shown with this track.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
