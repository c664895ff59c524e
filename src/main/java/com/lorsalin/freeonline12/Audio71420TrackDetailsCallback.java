/*
 * Receives track details for one item, closes dialog 3, clears infoTask, fills the track fields
 * from the details and the item, then shows dialog 2 from the top.
 */
package com.lorsalin.freeonline12;

final class Audio71420TrackDetailsCallback implements TrackInfoListener3
{
    final private Audio71420 audio;
    final private AudioItem item;

    Audio71420TrackDetailsCallback(Audio71420 audio, AudioItem item)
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

	audio.trackTitle = item.getTitle();
	if (details != null)
	{
	    audio.trackArtist = details.getArtist();
	    audio.trackAlbum = details.getAlbum();
	    audio.trackYear = details.getYear();
	}
	else
	{
	    audio.trackArtist = "";
	    audio.trackAlbum = "";
	    audio.trackYear = "";
	}
	// Shoutcast text is blank on this path, since only track details are supplied.
	audio.trackShoutcast = "";
	audio.trackDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	// pendingTrack is cleared just before the dialog opens, as it is on the title-only and stream
	// paths.
	audio.pendingTrack = null;
	audio.showDialog(2);
    }
}
