/*
 * Callback with stream metadata for one item. It removes dialog 3, clears the task, builds the
 * title and a multi-line stream status text, empties the fields that streams do not fill, and
 * shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback7 implements StreamInfoListener3 {
	final AudioItem item;
	final Audio71381 activity;

	TrackInfoCallback7(Audio71381 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;

		// Both a null and the StreamMetadata.empty() instance (compared by reference) lead to the
		// plain title and an empty stream status text.
		if (metadata != null
				&& metadata != StreamMetadata.empty()) {
			String NEWLINE = System.getProperty("line.separator");

			// Update layout with metadata
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + NEWLINE + NEWLINE
						+ metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			// Any nonzero status shows the online string, and 0 shows the offline string.
			String status = (metadata.getStatus() != 0 ? activity
					.getString(R.string.metadata_status_online) : activity
					.getString(R.string.metadata_status_offline));

			StringBuilder shoutcast = new StringBuilder();
			// Five lines are joined by the separator with no trailing one: status, current and
			// unique listeners, peak, maximum, and bitrate.
			shoutcast.append(status).append(NEWLINE).append(
					activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata
									.getUniqueListeners())).append(NEWLINE)
					.append(
							activity.getString(
									R.string.metadata_peak_listeners, metadata
											.getPeakListeners())).append(
							NEWLINE).append(
							activity.getString(
									R.string.metadata_max_listeners, metadata
											.getMaxListeners()))
					.append(NEWLINE).append(
							activity.getString(R.string.metadata_bitrate,
									metadata.getBitrate()));

			activity.trackInfoShoutcast = shoutcast.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		// For streams, artist, album and year are always cleared, whichever branch ran.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;

		// Now show created/prepared dialog
		activity.showingTrackInfo = true;
		// The item is cleared before dialog 2 is requested, as in the other track info callbacks.
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
