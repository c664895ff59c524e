/*
 * Closes dialog 3, drops the info task and pendingTrack, fills the track fields with the item's
 * title and description, blanks the rest, then shows dialog 2 scrolled to the top.
 */
package com.lorsalin.freeonline12;

final class Audio71420ShowTrackRunnable implements Runnable
{
    final private Audio71420 audio;
    final private AudioItem item;

    Audio71420ShowTrackRunnable(Audio71420 audio, AudioItem item)
    {
	this.audio = audio;
	this.item = item;
    }

    public void run()
    {
	// Show the track info with only the title and description.
	audio.removeDialog(3);
	audio.infoTask = null;
	audio.pendingTrack = null;

	audio.trackTitle = item.getTitle();
	audio.trackArtist = "";
	audio.trackAlbum = "";
	audio.trackYear = "";
	audio.trackShoutcast = "";
	audio.trackDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	audio.showDialog(2);
    }
}
