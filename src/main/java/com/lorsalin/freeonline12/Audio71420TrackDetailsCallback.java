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
     * A null result still shows the dialog, with title and URL and empty artist, album and year.
     */
    public void onTrackInfo(TrackInfo details)
    {
	audio.removeDialog(3);
	Audio71420.clearTrackInfo(audio);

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
	// This callback always blanks the shoutcast field.
	audio.trackShoutcast = "";
	audio.trackUrl = item.getUrl();
	Audio71420.updateTrackInfoText(audio);
	audio.showingTrackInfo = true;
	Audio71420.refreshTrackInfo(audio);
	audio.showDialog(2);
    }
}
