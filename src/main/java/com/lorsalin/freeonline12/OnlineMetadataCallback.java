/*
 * Receives stream metadata for one track. It closes the loading dialog, fills the activity's
 * track-info fields and opens the track-info dialog. With real metadata, the title gains the
 * stream's song title, and the shoutcast text lists online status, listener counts and bitrate.
 * With null or the empty metadata, only the item's title is used and the shoutcast text is blank.
 * In every case artist, album and year are blanked and the description comes from the item.
 */
package com.lorsalin.freeonline12;

final class OnlineMetadataCallback implements StreamInfoListener3 {

	OnlineMetadataCallback(Audio71445 audioActivity, AudioItem trackItem) {
		this.audioActivity = audioActivity;
		this.trackItem = trackItem;
	}

	final Audio71445 audioActivity;
	final AudioItem trackItem;

	@Override
	public final void onStreamInfo(StreamMetadata streamInfo) {
		audioActivity.removeDialog(Audio71445.LOADING_TRACK_INFO_DIALOG);
		audioActivity.trackInfoItem = null;
		// This is a reference comparison, so only the very instance returned by
		// StreamMetadata.empty() counts as no data.
		if(streamInfo != null && streamInfo != StreamMetadata.empty()) {
			String streamTitle = streamInfo.getSongTitle();
			String line = System.getProperty("line.separator");
			// getSongTitle must not return null here. For example, title Radio with stream title
			// Song gives Radio, a blank line, then Song.
			if(streamTitle.length() > 0) {
				audioActivity.trackInfoTitle = this.trackItem.getTitle() + line + line + streamTitle;
			} else {
				audioActivity.trackInfoTitle = this.trackItem.getTitle();
			}

			// Builds five lines joined by the platform separator, with none after the last: online
			// or offline, then current and unique listeners, peak, maximum, and bitrate. A nonzero
			// status reads as online and zero as offline.
			String streamInfoString = new StringBuilder()

					.append(streamInfo.getStatus() != 0? this.audioActivity
															.getString(R.string.metadata_status_online)
												: this.audioActivity
														.getString(R.string.metadata_status_offline)).append(line)
					.append(this.audioActivity
							.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()))).append(line)
					.append(this.audioActivity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(line)
					.append(this.audioActivity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(line)
					.append(this.audioActivity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
			this.audioActivity.trackInfoShoutcast = streamInfoString;
		} else {
			this.audioActivity.trackInfoTitle = this.trackItem.getTitle();
			this.audioActivity.trackInfoShoutcast = "";
		}

		this.audioActivity.trackInfoArtist = "";
		this.audioActivity.trackInfoAlbum = "";
		this.audioActivity.trackInfoYear = "";
		this.audioActivity.trackInfoDescription = this.trackItem.getDescription();
		// The track-info view starts again at the top for the new content.
		this.audioActivity.trackInfoScrollY = 0;
		this.audioActivity.showingTrackInfo = true;
		// The pending task is cleared before the dialog opens, marking the load as finished.
		this.audioActivity.pendingLoadTask = null;
		this.audioActivity.showDialog(Audio71445.TRACK_INFO_DIALOG);
	}
}
