package com.lorsalin.freeonline12;

/**
 * Handles retrieval of {@link TrackInfo} to update UI with results and schedule dialog display. 
 */
final class StreamInfoCallback implements TrackInfoListener3 {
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
	StreamInfoCallback(Audio71435 activityInstance, AudioItem trackInfoItem) {
		activity = activityInstance;
		item = trackInfoItem;
	}

	/**
	 * Handles the retrieved metadata (if any) by setting activity fields in preparation
	 * for display of the info dialog if still appropriate. 
	 * @param md The metadata retrieved (possibly null).
	 */
	@Override
	public final void onTrackInfo(TrackInfo md) {
		// removeDialog(Audio71435.LOADING_TRACK_INFO_DIALOG) discards the managed dialog instead of only hiding it, so the framework
		// will not restore it later.
		activity.removeDialog(Audio71435.LOADING_TRACK_INFO_DIALOG);
		
		activity.trackInfoItem = null;
		
		// Every info field is overwritten here, so nothing from a previous item survives into the
		// dialog.
		activity.trackInfoTitle = item.getTitle();
		if (md != null) {
			activity.trackInfoArtist = md.getArtist();
			activity.trackInfoAlbum = md.getAlbum();
			activity.trackInfoYear = md.getYear();
		}
		else {
			// With null metadata the dialog still opens, showing only the item's title and
			// details.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The stream text is blanked because TrackInfo carries no listener data.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetails = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		// Indicate if the track info activity is on top (or in process of becoming top)
		activity.showingTrackInfo = true;
			
		// Drop the finished task and display the track information
		activity.trackInfoTask = null;
		activity.showDialog(Audio71435.TRACK_INFO_DIALOG);

	}
}
