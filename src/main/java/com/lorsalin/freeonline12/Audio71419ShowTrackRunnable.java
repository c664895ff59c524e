/*
 * Closes dialog 3, drops the pending info task and item, fills the track info fields with the
 * item's title and description, blanks the rest, then shows dialog 2 scrolled to the top.
 */
package com.lorsalin.freeonline12;

final class Audio71419ShowTrackRunnable implements Runnable
{
    final private Audio71419 audio;
    final private AudioItem item;

    Audio71419ShowTrackRunnable(Audio71419 audio, AudioItem item)
    {
	this.audio = audio;
	this.item = item;
    }

    public void run()
    {
	// Show the track info with only the title and description.
	audio.removeDialog(3);
	audio.infoTask = null;
	audio.trackInfoItem = null;

	audio.trackInfoTitle = item.getTitle();
	audio.trackInfoArtist = "";
	audio.trackInfoAlbum = "";
	audio.trackInfoYear = "";
	audio.trackInfoShoutcast = "";
	audio.trackInfoDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	audio.showDialog(2);
    }
}
