package com.lorsalin.freeonline12;

/** Called when the track information request has completed.
 */
final class TrackInfoCallback6 implements TrackInfoListener3 {
    final Audio71376 activity;
	final AudioItem item;
	
	TrackInfoCallback6(final Audio71376 activity,
			final AudioItem item){
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Fills the track info fields and shows dialog 2 in place of loading dialog 3.
	 */
	public final void onTrackInfo(TrackInfo trackInfo){
		// Remove the dialog displayed while getting online track information.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		// Set the dialog information.
		activity.trackInfoTitle = item.getTitle();
		// Without online info, artist, album and genre are cleared to "" so values from an earlier
		// track never carry over.
		if(trackInfo != null){
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Status is always cleared; only stream metadata fills it.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetails = item.getDescription();
		activity.trackInfoScrollY = 0;
		// Set before the dialog is shown. Clicking or cancelling the dialog resets it.
		activity.trackInfoDialogShown = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
