/*
 * Receives stream metadata for an item on the Audio71383 screen. It removes dialog 3, clears the
 * task, fills the trackInfo fields from the metadata and the item, and shows dialog 2; artist,
 * album and year are always blank here.
 */
package com.lorsalin.freeonline12;

final class StreamMetadataCallback2 implements StreamInfoListener3 {
	
	final Audio71383 audio;
	final AudioItem item;
	
	StreamMetadataCallback2(Audio71383 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		// The empty() check compares references, so only null or that exact instance gets the
		// plain title and a blank trackInfoShoutcast.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// Example: title "Radio One" and song "News" give "Radio One", an empty line, then
			// "News".
			if (metadata.getSongTitle().length() > 0)
				audio. trackInfoTitle = (item.getTitle() + newline + newline + metadata
						.getSongTitle());
			else
				audio. trackInfoTitle = item.getTitle();
			// Builds five lines: online if getStatus() is nonzero, else offline; current and
			// unique listeners; peak; maximum; and bitrate. Only the last line has no trailing
			// separator.
			audio. trackInfoShoutcast = (
					(metadata.getStatus() != 0?
							audio.getString(R.string.metadata_status_online) : 
								audio.getString(R.string.metadata_status_offline))
									+ newline
									+
									audio.getString(R.string.metadata_current_listeners, 
											Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) 
											+ newline
												+ 
												audio.getString(R.string.metadata_peak_listeners, 
														Integer.valueOf(metadata.getPeakListeners())) + newline 
														+ 
														audio.getString(R.string.metadata_max_listeners, 
																Integer.valueOf(metadata.getMaxListeners())) + newline 
																+ 
																audio.getString(R.string.metadata_bitrate, 
																		Integer.valueOf(metadata.getBitrate())));
		} else {
			audio. trackInfoTitle = item.getTitle();
			audio. trackInfoShoutcast = "";
		}
		audio. trackInfoArtist = "";
		audio. trackInfoAlbum = "";
		audio. trackInfoYear = "";
		audio. trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
		audio.showDialog(2);
	}

}
