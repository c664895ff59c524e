/*
 * Turns stream metadata into the track info dialog for one item. It closes the loading dialog,
 * clears the pending request, fills the activity's track info fields, resets the saved scroll
 * position and shows the track info dialog. With metadata, a non-empty song title goes below the
 * item title after a blank line, and a status block is built. Without it, only the item title is
 * shown and the status block is empty.
 */
package com.lorsalin.freeonline12;

/**
 * Callback that receives internet stream metadata and shows it in the track
 * info dialog.
 * 
 */
final class Audio71414MetadataCallback implements StreamInfoListener3 {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Reference to AudioItem whose metadata is being requested.
	 */
	final AudioItem item;

	/**
	 * Create a new metadata callback.
	 */
	Audio71414MetadataCallback(Audio71414 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorsalin.freeonline12.StreamInfoListener3#onMetadataLoaded(com.lorsalin
	 * .freeonline12.StreamMetadata)
	 */
	@Override
	public final void onStreamInfo(StreamMetadata md) {
		// Show track info dialog
		audio.removeDialog(Audio71414.DIALOG_GETTING_TRACK_INFO);
		Audio71414.clearPendingTrackInfo(audio);
		// md is compared by reference to the object StreamMetadata.empty() returns, so an equal
		// but distinct object still takes this branch.
		if (null != md && StreamMetadata.empty() != md) {
			final String lineSeparator = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + md.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 picks the offline text. Four more lines follow, each after one
			// separator, with no trailing separator.
			audio.trackInfoShoutcast = ((md.getStatus() != 0) ? audio
					.getString(R.string.metadata_status_online) : audio
					.getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ audio.getString(R.string.metadata_current_listeners,
							md.getCurrentListeners(), md.getUniqueListeners())
					+ lineSeparator
					+ audio.getString(R.string.metadata_peak_listeners,
							md.getPeakListeners())
					+ lineSeparator
					+ audio.getString(R.string.metadata_max_listeners,
							md.getMaxListeners())
					+ lineSeparator
					+ audio.getString(R.string.metadata_bitrate, md.getBitrate());
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		Audio71414.resetTrackInfoScroll(audio);
		// Audio71414ClickListener and Audio71414CancelListener set this back to false when the
		// dialog closes.
		audio.showingTrackInfo = true;
		Audio71414.clearTrackInfoTask(audio);
		audio.showDialog(Audio71414.DIALOG_TRACK_INFO);
	}

}
