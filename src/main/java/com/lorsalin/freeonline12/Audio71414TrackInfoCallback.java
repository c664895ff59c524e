package com.lorsalin.freeonline12;

/**
 * Callback that receives track info and shows it in the track info dialog.
 * 
 */
final class Audio71414TrackInfoCallback implements TrackInfoListener3 {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Reference to AudioItem whose track info is being requested.
	 */
	final AudioItem item;

	/**
	 * Create a new track info callback.
	 */
	Audio71414TrackInfoCallback(Audio71414 audio, AudioItem item) {
		// The audio activity and the item are kept so that onTrackInfo can fill the activity's
		// fields from this item's title and comment.
		this.audio = audio;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorsalin.freeonline12.TrackInfoListener3#onTrackInfo(com.lorsalin.
	 * freeonline12.TrackInfo)
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Show track info dialog
		audio.removeDialog(Audio71414.DIALOG_GETTING_TRACK_INFO);
		// Any pending scroll task is dropped before the fields are refilled for this item.
		Audio71414.clearPendingTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		if (null != trackInfo) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			// A null trackInfo blanks artist, album and year, so they never keep values from an
			// earlier item.
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio71414.resetTrackInfoScroll(audio);
		// The flag is set before dialog 2 is shown. The cancel and click listeners set it back to
		// false.
		audio.showingTrackInfo = true;
		Audio71414.clearTrackInfoTask(audio);
		audio.showDialog(Audio71414.DIALOG_TRACK_INFO);
	}

}
