/*
 * Receives track details for one item, closes dialog 3, clears infoTask, fills the track info
 * fields from the details and the item, then shows dialog 2 from the top.
 */
package com.lorsalin.freeonline12;

final class Audio71419TrackDetailsCallback implements TrackInfoListener3
{
    final private Audio71419 audio;
    final private AudioItem item;

    Audio71419TrackDetailsCallback(Audio71419 audio, AudioItem item)
    {
	this.audio = audio;
	this.item = item;
    }

    /**
     * A null result still shows the dialog, with title and description and empty artist, album
     * and year.
     */
    public void onTrackInfo(TrackInfo details)
    {
	audio.removeDialog(3);
	audio.infoTask = null;

	audio.trackInfoTitle = item.getTitle();
	if (details != null)
	{
	    audio.trackInfoArtist = details.getArtist();
	    audio.trackInfoAlbum = details.getAlbum();
	    audio.trackInfoYear = details.getYear();
	}
	else
	{
	    audio.trackInfoArtist = "";
	    audio.trackInfoAlbum = "";
	    audio.trackInfoYear = "";
	}
	// Shoutcast text is always blank on this path, since only track details are supplied.
	audio.trackInfoShoutcast = "";
	audio.trackInfoDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	// trackInfoItem is cleared just before the dialog opens, the same way the cancel and
	// title-only paths clear it.
	audio.trackInfoItem = null;
	audio.showDialog(2);
    }
}
