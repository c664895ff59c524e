/*
 * Turns stream metadata for an item into Audio71428's track-info dialog. It removes dialog 3,
 * clears the task, and builds the title and status text from the metadata. It blanks artist, album
 * and year, copies the description, resets the scroll position and pending item, and shows dialog
 * 2.
 */
package com.lorsalin.freeonline12;

final class StreamMetadataListenerAlt2 implements StreamInfoListener3 {
	final Audio71428 activity;

	final AudioItem item;

	StreamMetadataListenerAlt2(Audio71428 audio, AudioItem audioItem) {
		this.activity = audio;
		this.item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		// Null metadata or the shared empty instance (checked by identity) leaves just the item
		// title and no status text.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// An empty song title keeps the plain item title. Otherwise the song title follows
			// after one blank line.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			// The status text holds online/offline (from a nonzero status), then current and
			// unique listeners, then peak, max and bitrate, with each on its own line.
			activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).concat(lineSeparator).concat(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).concat(lineSeparator).concat(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).concat(lineSeparator).concat(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).concat(lineSeparator).concat(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		activity.showDialog(2);
	}
}
