package com.lorsalin.freeonline12;

/**
 * Updates UI without retrieved {@link TrackInfo} and schedules dialog display. 
 */
final class StreamInfoRunnable implements Runnable {
	/**
	 * The activity instance which uses the metadata task to retrieve information.
	 */
	final Audio71435 activity;
	
	/**
	 * The track which was playing or paused when the display was requested.
	 */
	final AudioItem item;
	
	/**
	 * Constructs the operation for the specified activity and playlist item.
	 * 
	 * @param trackInfoActivity The activity for which info is retrieved.
	 * @param trackInfoItem The item for which information is retrieved.
	 */
	StreamInfoRunnable(Audio71435 trackInfoActivity, AudioItem trackInfoItem) {
		activity = trackInfoActivity;
		item = trackInfoItem;
	}
	
	/**
	 * Sets activity fields from the item alone in preparation for display of the info dialog. 
	 */
	@Override
	public final void run() {
		// Cancel progress indicator and proceed with track info dialog
		activity.removeDialog(Audio71435.LOADING_TRACK_INFO_DIALOG);
		
		activity.trackInfoItem = null;
		activity.trackInfoTask = null;
		
		// Same values as the callback given null metadata: title and details come from the item,
		// and every other field is blanked.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetails = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		// Indicate if the track info activity is on top (or in process of becoming top)
		activity.showingTrackInfo = true;
		// showingTrackInfo is set before showDialog(Audio71435.TRACK_INFO_DIALOG); StreamCancelListener and
		// StreamClickListener reset it to false.
		activity.showDialog(Audio71435.TRACK_INFO_DIALOG);
	}
}
