package com.lorsalin.freeonline12;

/**
 * Handles retrieval of {@link StreamMetadata} to update UI with results and schedule dialog display. 
 */
final class StreamMetadataCallback implements StreamInfoListener3 {
	/**
	 * The activity instance which uses the metadata task to retrieve information.
	 */
	final Audio71435 activity;
	
	/**
	 * The stream item which was lastly or currently playing or paused when the display was requested.
	 */
	final AudioItem item;
	
	/**
	 * Constructs the callback object for the specified activity and playlist item.
	 * 
	 * @param activityInstance The activity for which info is retrieved.
	 * @param trackInfoItem The item for which information is retrieved.
	 */
	StreamMetadataCallback(Audio71435 activityInstance, AudioItem trackInfoItem) {
		activity = activityInstance;
		item = trackInfoItem;
	}
	
	/**
	 * Handles the retrieved metadata (if any) by setting activity fields in preparation
	 * for display of the info dialog if still appropriate. 
	 * @param md The metadata retrieved (possibly null).
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onStreamInfo(StreamMetadata md) {
		activity.removeDialog(Audio71435.LOADING_TRACK_INFO_DIALOG);
		
		activity.trackInfoItem = null;
		
		// Compared by reference with StreamMetadata.empty(); null or that instance means no server
		// data, giving the title alone and blank stream text.
		if ((md != null) && (md != StreamMetadata.empty())) {
			String lineSep = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0) {
				// Example: item title "Station" and song "Song" give "Station", a blank line, then
				// "Song", using the platform line separator.
				activity.trackInfoTitle = item.getTitle() + lineSep + lineSep + md.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online.
			activity.trackInfoShoutcast = (md.getStatus() != 0) 
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline);
			// The stream text grows to five lines: status, current and unique listeners, peak,
			// maximum, then bitrate.
			activity.trackInfoShoutcast += lineSep + activity.getString(R.string.metadata_current_listeners, md.getCurrentListeners(), md.getUniqueListeners());
			activity.trackInfoShoutcast += lineSep + activity.getString(R.string.metadata_peak_listeners, md.getPeakListeners());
			activity.trackInfoShoutcast += lineSep + activity.getString(R.string.metadata_max_listeners, md.getMaxListeners());
			activity.trackInfoShoutcast += lineSep + activity.getString(R.string.metadata_bitrate, md.getBitrate());
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank for streams, whatever the metadata holds.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDetails = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		// Indicate if the track info activity is on top (or in process of becoming top)
		activity.showingTrackInfo = true;
			
		// Drop the finished task and display the track information
		activity.trackInfoTask = null;
		activity.showDialog(Audio71435.TRACK_INFO_DIALOG);

	}
}
