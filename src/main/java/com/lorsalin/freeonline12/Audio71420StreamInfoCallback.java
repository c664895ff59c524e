/*
 * Turns stream metadata for one item into the track info fields. It then closes dialog 3, clears
 * infoTask and pendingTrack, and shows dialog 2 scrolled to the top.
 */
package com.lorsalin.freeonline12;

final class Audio71420StreamInfoCallback implements StreamInfoListener3
{
    final private Audio71420 audio;
    final private AudioItem item;

    Audio71420StreamInfoCallback(Audio71420 audio, AudioItem item)
    {
	this.audio = audio;
	this.item = item;
    }

    public void onStreamInfo(StreamMetadata metadata)
    {
	audio.removeDialog(3);
	audio.infoTask = null;

	String newLine = System.getProperty("line.separator");
	// The empty() result is matched by identity, so it gives only the item title and no status
	// text, just as null does.
	if (metadata == null || metadata == StreamMetadata.empty())
	{
	    audio.trackTitle = item.getTitle();
	    audio.trackShoutcast = "";
	}
	else
	{
	    // A non-empty song title follows the item title after a blank line, so title "A" with song
	    // "B" becomes A, two separators, then B.
	    if (metadata.getSongTitle().length() > 0)
	    {
		audio.trackTitle = item.getTitle() + newLine + newLine
			+ metadata.getSongTitle();
	    }
	    else
	    {
		audio.trackTitle = item.getTitle();
	    }

	    String status = "";
	    // Any non-zero status counts as online.
	    if (metadata.getStatus() != 0)
	    {
		status = audio.getString(R.string.metadata_status_online);
	    }
	    else
	    {
		status = audio.getString(R.string.metadata_status_offline);
	    }
	    // The finished text has five lines: online state, current and unique listeners, peak
	    // listeners, max listeners, and bitrate.
	    status += newLine;
	    status += audio.getString(
		    R.string.metadata_current_listeners,
		    metadata.getCurrentListeners(), metadata.getUniqueListeners())
		    + newLine;
	    status += audio.getString(R.string.metadata_peak_listeners, metadata
		    .getPeakListeners()) + newLine;
	    status += audio.getString(R.string.metadata_max_listeners, metadata
		    .getMaxListeners());
	    status += newLine;
	    status += audio.getString(R.string.metadata_bitrate, metadata
		    .getBitrate());
	    audio.trackShoutcast = status;
	}
	// Artist, album and year stay blank on this path, because the stream metadata does not supply
	// them.
	audio.trackArtist = "";
	audio.trackAlbum = "";
	audio.trackYear = "";

	audio.trackDescription = item.getDescription();
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	audio.pendingTrack = null;
	audio.showDialog(2);
    }
}
